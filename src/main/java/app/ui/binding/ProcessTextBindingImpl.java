/*
 * Data binding for a process-text row. It binds no variables, so the only state it keeps is a
 * dirty flag guarded by the binding's lock. mapBindings resolves a three-slot array (the root,
 * then ivProcessText and tvTime by the ids registered in the static block), and the constructor
 * passes the two children to ProcessTextBinding. Construction marks the binding dirty and requests
 * a rebind. executeBindings then just zeroes the flag, which turns hasPendingBindings false until
 * the next invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;

import com.pelrebex.botbuddy.ai.chat.bot.R;

/**
 * Layout with no bound variables. The binding only exposes views, so every pass just clears the
 * dirty state.
 */
public class ProcessTextBindingImpl extends ProcessTextBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    public ProcessTextBindingImpl(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // Three slots: the root at 0 and the two children found by id at 1 and 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ProcessTextBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Zero observed fields, which is why onFieldChange never reports a change.
        super(
                bindingComponent,
                root,
                0,
                (AppCompatImageView) bindings[1],
                (AppCompatTextView) bindings[2]
        );
        // Starting at -1 keeps hasPendingBindings true even before invalidateAll has run.
        mDirtyFlags = -1;
        rootLayout = (RelativeLayout) bindings[0];
        // Removing the tag the layout left on the root lets setRootTag attach this binding to the
        // root view instead.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, the initial -1 or the 1 from invalidateAll, means a pass is still
            // due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit stands for a full rebind, since there is nothing else to mark.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    static {
        sIncludes = null;
        // Slots 1 and 2 must match the casts in the constructor: the image view at 1, the text
        // view at 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivProcessText, 1);
        sViewsWithIds.put(R.id.tvTime, 2);
    }
}
