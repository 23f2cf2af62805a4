/*
 * Holds the progress container of an included layout together with an optional ChatHistoryStore
 * view model. Subclasses implement setViewModel, and getViewModel returns whatever mViewModel
 * holds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import viewmodel.ChatHistoryStore;

public abstract class ProgressBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout llProgress;

    /**
     * Written only by a subclass's setViewModel; null until then.
     */
    protected ChatHistoryStore mViewModel;

    protected ProgressBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            LinearLayout llProgress
    ) {
        super(bindingComponent, root, localFieldCount);
        this.llProgress = llProgress;
    }

    public abstract void setViewModel(@Nullable ChatHistoryStore viewModel);
    public ChatHistoryStore getViewModel() { return mViewModel; }

}
