/*
 * Declares the alert dialog's views and its click listener variable, leaving dirty tracking and
 * rebinding to a subclass. The static inflate methods inflate R.layout.alert_dialog through the
 * data binding runtime and return the binding typed as this base class.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

/**
 * Base binding for alert_dialog: an icon, a title, a message and two cards, cardLeft (its label
 * tvNegative, e.g. Close) and cardRight (its label tvPositive, e.g. Retry). Both cards share the
 * click listener.
 */
public abstract class AlertDialogBinding extends ViewDataBinding {
    /**
     * Each view is set once in the constructor from the slots the subclass maps. They are marked
     * non-null, so callers use them without checks.
     */
    @NonNull
    public final CardView cardLeft;
    @NonNull
    public final CardView cardRight;
    @NonNull
    public final AppCompatImageView ivIcon;
    @NonNull
    public final AppCompatTextView tvMsg;
    @NonNull
    public final AppCompatTextView tvNegative;
    @NonNull
    public final AppCompatTextView tvPositive;
    @NonNull
    public final AppCompatTextView tvTitle;

    @Bindable
    protected View.OnClickListener clickListener;

    protected AlertDialogBinding(Object bindingComponent, View root, int localFieldCount,
                                 CardView cardLeft, CardView cardRight, AppCompatImageView ivIcon,
                                 AppCompatTextView tvMsg, AppCompatTextView tvNegative,
                                 AppCompatTextView tvPositive, AppCompatTextView tvTitle) {
        super(bindingComponent, root, localFieldCount);
        this.cardLeft = cardLeft;
        this.cardRight = cardRight;
        this.ivIcon = ivIcon;
        this.tvMsg = tvMsg;
        this.tvNegative = tvNegative;
        this.tvPositive = tvPositive;
        this.tvTitle = tvTitle;
    }

    /**
     * Implementations store the listener, mark it dirty and schedule a rebind. A null listener is
     * accepted.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Inflated with no parent and not attached; the caller sets getRoot() as the dialog's view.
     */
    @NonNull
    public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * component replaces the default DataBindingComponent for this inflation. A null parent and
     * false leave the root unattached, for the caller to place.
     */
    @Deprecated
    @NonNull
    public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<AlertDialogBinding>inflateInternal(inflater, R.layout.alert_dialog, null, false, component);
    }
}
