/*
 * Binds the activity_process_text layout to typed references for its image view and time text
 * view, with no variables or listeners. Callers get an instance from the static inflate methods,
 * which leave it detached from any parent, and then work with the two view fields directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class ProcessTextBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView ivProcessText;
    @NonNull
    public final AppCompatTextView tvTime;

    protected ProcessTextBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            AppCompatImageView ivProcessText,
            AppCompatTextView tvTime
    ) {
        super(bindingComponent, root, localFieldCount);
        this.ivProcessText = ivProcessText;
        this.tvTime = tvTime;
    }

    /**
     * Uses the default component set on DataBindingUtil, which is null when none has been
     * registered.
     */
    @NonNull
    public static ProcessTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ProcessTextBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable Object component
    ) {
        // Passes a null parent and false for attach, so the returned root is not added to any view
        // group and the caller must place it, for example with setContentView.
        return inflateInternal(
                inflater,
                R.layout.activity_process_text,
                null,
                false,
                component
        );
    }
}
