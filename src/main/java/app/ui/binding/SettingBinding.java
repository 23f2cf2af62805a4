/*
 * Binds the activity_setting layout: a back icon, eight row containers, a toolbar and a divider
 * view become public final fields, and a single click listener is the only bindable variable. The
 * static inflate methods build an unattached instance from the layout. The concrete subclass
 * implements setClickListener and decides which of these views receive the listener, while
 * getClickListener reads back the stored value.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class SettingBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final LinearLayout llAccount;
    @NonNull
    public final LinearLayout llNotifications;
    @NonNull
    public final LinearLayout llTheme;
    @NonNull
    public final LinearLayout llLanguage;
    @NonNull
    public final LinearLayout llRate;
    @NonNull
    public final LinearLayout llShare;
    @NonNull
    public final LinearLayout llPrivacy;
    @NonNull
    public final LinearLayout llAbout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final View viewDivider;

    /**
     * Set only by setClickListener; null until the first call.
     */
    protected View.OnClickListener mClickListener;

    protected SettingBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            AppCompatImageView ivBack,
            LinearLayout llAccount,
            LinearLayout llNotifications,
            LinearLayout llTheme,
            LinearLayout llLanguage,
            LinearLayout llRate,
            LinearLayout llShare,
            LinearLayout llPrivacy,
            LinearLayout llAbout,
            Toolbar toolbar,
            View viewDivider
    ) {
        super(bindingComponent, root, localFieldCount);
        this.ivBack = ivBack;
        this.llAccount = llAccount;
        this.llNotifications = llNotifications;
        this.llTheme = llTheme;
        this.llLanguage = llLanguage;
        this.llRate = llRate;
        this.llShare = llShare;
        this.llPrivacy = llPrivacy;
        this.llAbout = llAbout;
        this.toolbar = toolbar;
        this.viewDivider = viewDivider;
    }

    @NonNull
    public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Falls back to DataBindingUtil's default component, which may be null.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SettingBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable Object component
    ) {
        // A null parent with attach set to false returns a detached root that the caller must
        // place in a window or container.
        return inflateInternal(inflater, R.layout.activity_setting, null, false, component);
    }

    /**
     * One listener serves every view it is wired to, so the handler has to tell the views apart by
     * the clicked view.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
    public View.OnClickListener getClickListener() { return mClickListener; }
}
