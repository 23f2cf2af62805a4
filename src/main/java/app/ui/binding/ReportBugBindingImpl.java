/*
 * Concrete report-bug binding that locates its views, hands the click listener to the card and the
 * send icon, and drives the nested progress binding. The constructor maps the root into six slots
 * using the include table and id table built in the static block. It then invalidates everything,
 * so the first executeBindings pass applies the listener. mDirtyFlags is a bit set guarded by this
 * object's lock: 0x1 means the progress binding changed, 0x2 that the listener changed, and 0x4
 * that a full invalidate was requested.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public class ReportBugBindingImpl extends ReportBugBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    public ReportBugBindingImpl(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // The six slots are 0 for the root layout, 1 for the send icon, 2 for the card, 3 for the
        // included progress binding, 4 for the toolbar and 5 for the message field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ReportBugBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // A localFieldCount of 1 reserves a single observed field, slot 0, which onFieldChange
        // maps to layoutProgress.
        super(
                bindingComponent,
                root,
                1,
                (CardView) bindings[2],
                (AppCompatEditText) bindings[5],
                (AppCompatImageView) bindings[1],
                (ProgressBinding) bindings[3],
                (Toolbar) bindings[4]
        );
        mDirtyFlags = -1;
        // Clears the tags that mapBindings matched on, now that these views are held in fields.
        cardView.setTag(null);
        ivSend.setTag(null);
        // Registers the included binding as a child, so its rebind requests are routed through
        // this binding.
        setContainedBinding(layoutProgress);
        rootLayout = (RelativeLayout) bindings[0];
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
        // Also reports pending work when only the nested progress binding is dirty.
        if (layoutProgress.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 0x4, replacing the -1 from the constructor, and passes the invalidate
            // on to the included binding.
            mDirtyFlags = 4;
        }
        layoutProgress.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLayoutProgress((ProgressBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLayoutProgress(ProgressBinding layoutProgress, int fieldId) {
        // Only field id 0 of the progress binding sets 0x1 and returns true; every other id is
        // ignored.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.mClickListener;
        // The 0x6 mask covers listener changes and full invalidates, so a pass flagged only with
        // 0x1 does not re-set the listener. A null listener is passed as is, which removes the
        // handlers.
        if ((dirtyFlags & 0x6L) != 0) {
            this.cardView.setOnClickListener(clickListener);
            this.ivSend.setOnClickListener(clickListener);
        }
        // Runs the nested binding's pending work on every pass, whether or not this binding's own
        // flags were set.
        executeBindingsOn(this.layoutProgress);
    }

    static {
        sIncludes = new IncludedLayouts(6);
        // Include slot 3 sits inside slot 0 and is inflated from layout_progress.
        sIncludes.setIncludes(0, new String[]{"layout_progress"}, new int[]{3}, new int[]{R.layout.layout_progress});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.etMsg, 5);
    }
}
