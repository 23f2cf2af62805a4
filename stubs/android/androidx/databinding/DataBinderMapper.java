// Stands in for androidx.databinding:databinding-runtime (not served here): the mapper from a
// layout id and an inflated root view to the binding class for it. The app's own map is
// androidx.databinding.DataBinderMapperImpl in the main tree (what the compiler would generate).
package androidx.databinding;

import android.view.View;

/**
 * Declares only the single-view getDataBinder, while the library's mapper also has getLayoutId and
 * a view-array getDataBinder.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
