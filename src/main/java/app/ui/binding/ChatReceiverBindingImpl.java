/*
 * Shows a received Chat's text in the row's message view. setChat stores the message, sets bit 1
 * and requests a rebind. executeBindings reads and clears the flags and, when bit 1 or the
 * full-rebind bit 2 is set, writes the text. Nothing inside a Chat is observed, so later changes
 * to it appear only after setChat is called again.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import model.Chat;

public class ChatReceiverBindingImpl extends ChatReceiverBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final AppCompatTextView tvMessage;
    // Bits: 1 message, 2 full rebind
    private long mDirtyFlags = -1L;

    public ChatReceiverBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are two slots, the root at 0 and the message view at 1, both found by tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ChatReceiverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvMessage = (AppCompatTextView) bindings[1];
        this.tvMessage.setTag(null);
        setRootTag(root);
        // Sets only bit 2, so the first pass writes the text even before setChat is called.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setChat(@Nullable Chat message) {
        this.message = message;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String messageText;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Chat message = this.message;
        // Mask 3 means message (1) or full rebind (2). getMessage is called only for a non-null
        // message. A null message gives null, which setText shows as empty.
        if (!((dirtyFlags & 3) == 0 || message == null)) {
            messageText = message.getMessage();
        } else {
            messageText = null;
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.tvMessage, messageText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        // Replaces the flags with bit 2 and schedules a pass.
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }
}
