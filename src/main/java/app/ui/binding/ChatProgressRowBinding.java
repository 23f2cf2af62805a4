/*
 * Binds the row_chat_progress layout, declaring no view fields and no bound values, so it only
 * inflates the layout and exposes the root inherited from ViewDataBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class ChatProgressRowBinding extends ViewDataBinding {

    protected ChatProgressRowBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Forwards root and attachToRoot unchanged; per LayoutInflater, with attachToRoot false the
     * parent only supplies layout parameters and the caller adds the row itself.
     */
    @NonNull
    public static ChatProgressRowBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ChatProgressRowBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot,
                                                 @Nullable Object component) {
        // The component argument is passed straight through, and it may be null.
        return ViewDataBinding.inflateInternal(inflater, R.layout.row_chat_progress, root, attachToRoot,
                component);
    }
}
