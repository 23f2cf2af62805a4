// Stands in for androidx.databinding:databinding-runtime (not served here): the component
// interface that the data-binding compiler generates. This app has no instance binding adapters,
// so it declares no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
