/*
 * Shows or hides the llProgress container according to the showProgress flag of a
 * ChatHistoryStore. setViewModel sets bit 2, a change event from the observed flag sets bit 1, and
 * invalidateAll sets bit 4, and each of them requests a rebind. executeBindings reads and clears
 * the bits; if any of the three is set, it re-reads the flag, registers on it and applies VISIBLE
 * for true and GONE otherwise.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;

import viewmodel.ChatHistoryStore;

public class ProgressBindingImpl extends ProgressBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    public ProgressBindingImpl(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // One slot: bindings[0] is the root LinearLayout, passed up as llProgress.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ProgressBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        super(bindingComponent, root, 1, (LinearLayout) bindings[0]);
        // Replaced at once by invalidateAll, so the first pass runs with bit 4 only.
        mDirtyFlags = -1;
        llProgress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 alone matches the 0x7 mask, so the next pass recomputes visibility.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the showProgress flag registered in executeBindings.
                return onChangeViewModel((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(ObservableBoolean showProgress, int fieldId) {
        // fieldId 0 is the whole-object change that an ObservableBoolean reports when set.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ChatHistoryStore viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 2 makes the next pass read the flag from the new store.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChatHistoryStore viewModel = this.mViewModel;
        ObservableBoolean viewModelFlag = null;
        boolean viewModelFlagGet = false;
        int llProgressVisibility = 0;

        // Mask 0x7 covers the flag (1), view model (2) and full rebind (4). For a store whose flag
        // is true, calling set(false) on the flag gives bits 1, the flag reads false, and the
        // container becomes GONE.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelFlag = viewModel.getShowProgress();
            }
            // Moves the observation to the current flag object. A null view model unregisters it,
            // so changes on an old flag stop arriving.
            updateRegistration(0, viewModelFlag);
            // A null view model or flag counts as false, which hides the container.
            viewModelFlagGet = !(viewModelFlag != null) ? false : viewModelFlag.get();
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelFlagGet) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            llProgressVisibility = viewModelFlagGet ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.llProgress.setVisibility(llProgressVisibility);
        }
    }

    static {
        // With neither includes nor id-mapped views, the single slot holds the root.
        sIncludes = null;
        sViewsWithIds = null;
    }
}
