/*
 * Applies the dialog's click listener to its two cards. setClickListener marks bit 0x1 and
 * schedules a rebind. executeBindings takes the bits under the lock and applies the listener again
 * when 0x1 or the full-rebind bit 0x2 is set. Nothing is observed, so onFieldChange always returns
 * false and no field registrations exist.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

/**
 * Binds the dialog layout. Its only variable is the click listener, and both cards share it.
 */
public class AlertDialogBindingImpl extends AlertDialogBinding {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only views without binding expressions are listed. The two cards carry bound listeners
        // and are found by their layout tags, into slots 1 and 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 3);
        sViewsWithIds.put(R.id.ivIcon, 4);
        sViewsWithIds.put(R.id.tvMsg, 5);
        sViewsWithIds.put(R.id.tvNegative, 6);
        sViewsWithIds.put(R.id.tvPositive, 7);
    }

    /**
     * The root view, kept here because the base class has no field for it.
     */
    private final RelativeLayout rootLayout;
    /**
     * Bit 0x1 marks a new click listener and 0x2 a full rebind. Every bit is set until the
     * constructor's invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1;

    public AlertDialogBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: 0 is the root, 1 and 2 are the cards, and 3 to 7 are the views listed in
        // sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings
                (bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private AlertDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[]
            bindings) {
        // A local field count of 0 means this binding registers no observables. tvTitle in slot 3
        // is passed last to match the base constructor's parameter order.
        super(bindingComponent, root, 0, (CardView) bindings[1], (CardView) bindings[2], (
                AppCompatImageView) bindings[4], (AppCompatTextView) bindings[5], ( AppCompatTextView) bindings
                [6], (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[3]);
        // Clears the layout tag that mapBindings used to find each view.
        this.cardLeft.setTag(null);
        this.cardRight.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root with this binding. invalidateAll then schedules the first pass, which
        // applies the listener, or null if none has been set yet.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only this binding's own flags count, because there is no included layout to check.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    /**
     * No observables are registered, so nothing reaches this method with work to do. Returning
     * false requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Example: setClickListener(l) leaves the flags at 0x1. The next pass sees that 0x1
            // matches 0x3 and sets l on both cards.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock. A listener set during this pass then marks a bit for
        // the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;
        // 0x3 means the listener changed or a full rebind is due. A null listener is applied too,
        // which drops click handling on both cards.
        if ((dirtyFlags & 0x3L) != 0) {
            this.cardLeft.setOnClickListener(clickListener);
            this.cardRight.setOnClickListener(clickListener);
        }
    }
}
