/*
 * Concrete settings binding that maps twelve view slots and fans one click listener out to the
 * back icon and seven rows. The constructor resolves views by tag or by the ids listed in the
 * static block, clears the tags and calls invalidateAll, so the first executeBindings pass applies
 * the listener. mDirtyFlags uses two bits under this object's lock: 0x1 after setClickListener and
 * 0x2 after invalidateAll. executeBindings reads and zeroes the flags in one locked step, then
 * re-sets all eight listeners if either bit was set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public class SettingBindingImpl extends SettingBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;

    public SettingBindingImpl(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // The slots are 0 for the root, 1 for the back icon, 2 for share, 3 for privacy, 4 for
        // rate, 5 for language, 6 for theme, 7 for about, 8 for notifications, 9 for the toolbar,
        // 10 for the divider and 11 for the account row.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private SettingBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        super(
                bindingComponent,
                root,
                0,
                (AppCompatImageView) bindings[1],
                (LinearLayout) bindings[11],
                (LinearLayout) bindings[8],
                (LinearLayout) bindings[6],
                (LinearLayout) bindings[5],
                (LinearLayout) bindings[4],
                (LinearLayout) bindings[2],
                (LinearLayout) bindings[3],
                (LinearLayout) bindings[7],
                (Toolbar) bindings[9],
                (View) bindings[10]
        );
        mDirtyFlags = -1;
        ivBack.setTag(null);
        llNotifications.setTag(null);
        llTheme.setTag(null);
        llLanguage.setTag(null);
        llRate.setTag(null);
        llShare.setTag(null);
        llPrivacy.setTag(null);
        llAbout.setTag(null);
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
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With localFieldCount 0 there are no observed fields, so no field change can mark this
        // binding dirty.
        return false;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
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
        // Either bit re-applies the listener to all eight views. llAccount, the toolbar and the
        // divider are never given it.
        if ((dirtyFlags & 0x3L) != 0) {
            this.ivBack.setOnClickListener(clickListener);
            this.llNotifications.setOnClickListener(clickListener);
            this.llTheme.setOnClickListener(clickListener);
            this.llLanguage.setOnClickListener(clickListener);
            this.llRate.setOnClickListener(clickListener);
            this.llShare.setOnClickListener(clickListener);
            this.llPrivacy.setOnClickListener(clickListener);
            this.llAbout.setOnClickListener(clickListener);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The toolbar, divider and account row carry no binding tag, so they are found by id and
        // placed in slots 9 to 11.
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.viewSubscriptions, 10);
        sViewsWithIds.put(R.id.llAd, 11);
    }
}
