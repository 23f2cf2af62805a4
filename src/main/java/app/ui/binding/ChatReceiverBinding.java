/*
 * Declares the binding for one received-message row: a bindable Chat, its abstract setter, and
 * inflate overloads that build row_chat_receiver. These overloads take a parent and attachToRoot,
 * so a list adapter can inflate against its parent without attaching.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelrebex.botbuddy.ai.chat.bot.R;

import model.Chat;

public abstract class ChatReceiverBinding extends ViewDataBinding {
  @Bindable
  protected Chat message;

  /**
   * The implementation passes 0 for _localFieldCount because it observes nothing.
   */
  protected ChatReceiverBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The implementation stores the message and defers the text update to the next pass. Null
   * empties the text.
   */
  public abstract void setChat(@Nullable Chat message);

  @NonNull
  public static ChatReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChatReceiverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ChatReceiverBinding>inflateInternal(inflater, R.layout.row_chat_receiver, root, attachToRoot, bindingComponent);
  }
}
