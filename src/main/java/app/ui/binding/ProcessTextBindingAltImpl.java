/*
 * Data binding for a process-text row. The static block maps ivProcessText and tvTime to slots 1
 * and 2, and mapBindings fills a three-slot array from the inflated root. The constructor hands
 * the two child views to ProcessTextBinding and keeps the root itself. No variables are bound, so
 * the dirty flags are the only state: the constructor sets -1, invalidateAll sets 1 and requests a
 * rebind, and executeBindings zeroes them. Every access to the flags holds the binding's lock, so
 * hasPendingBindings sees one consistent value across threads.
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
 * Same layout handling as ProcessTextBindingImpl. There are no bound variables, and each pass only
 * clears the dirty state.
 */
public class ProcessTextBindingAltImpl extends ProcessTextBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    public ProcessTextBindingAltImpl(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // Three slots: the root at 0, ivProcessText at 1 and tvTime at 2, the last two found by
        // id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ProcessTextBindingAltImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Zero observed fields, so onFieldChange always returns false.
        super(
                bindingComponent,
                root,
                0,
                (AppCompatImageView) bindings[1],
                (AppCompatTextView) bindings[2]
        );
        // -1 has every bit set, so the binding counts as pending from the moment it is built,
        // before invalidateAll narrows the value to 1.
        mDirtyFlags = -1;
        rootLayout = (RelativeLayout) bindings[0];
        // The layout's own tag on the root is cleared first, so setRootTag can mark the root as
        // belonging to this binding.
        rootLayout.setTag(null);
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
            // The only bit, meaning a full rebind.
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
        // There are no include slots, so mapBindings only resolves the root and the two ids below.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivProcessText, 1);
        sViewsWithIds.put(R.id.tvTime, 2);
    }
}
