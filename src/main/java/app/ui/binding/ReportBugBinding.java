/*
 * Binds the activity_report_bug layout: a card, a message field, a send icon, a toolbar and an
 * included progress binding become public final fields, and a single click listener is the
 * bindable variable. The static inflate methods create an unattached instance. The concrete
 * subclass implements setClickListener and decides which views receive the listener, while
 * getClickListener reads back the stored value.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class ReportBugBinding extends ViewDataBinding {

    @NonNull
    public final CardView cardView;
    @NonNull
    public final AppCompatEditText etMsg;
    @NonNull
    public final AppCompatImageView ivSend;
    /**
     * Nested binding for the included progress layout, whose pending work is tracked together with
     * this binding's own.
     */
    @NonNull
    public final ProgressBinding layoutProgress;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Written by the subclass's setClickListener; null until the first call.
     */
    protected View.OnClickListener mClickListener;

    protected ReportBugBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            CardView cardView,
            AppCompatEditText etMsg,
            AppCompatImageView ivSend,
            ProgressBinding layoutProgress,
            Toolbar toolbar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.etMsg = etMsg;
        this.ivSend = ivSend;
        this.layoutProgress = layoutProgress;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ReportBugBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ReportBugBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable Object component
    ) {
        // A null parent with attach set to false keeps the root detached until the caller adds it
        // somewhere.
        return inflateInternal(inflater, R.layout.activity_report_bug, null, false, component);
    }

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
    public View.OnClickListener getClickListener() { return mClickListener; }
}
