/*
 * Declares typed handles for the chat screen's views and three bindable variables, and leaves the
 * setter bodies to ChatActivityBindingImpl. inflate builds activity_chat through
 * ViewDataBinding.inflateInternal. The implementation's constructor finds the views and passes
 * them up here, where each is stored once as a final field.
 */
package app.ui.binding;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.pelrebex.botbuddy.ai.chat.bot.R;

import viewmodel.ChatViewModel;

public abstract class ChatActivityBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cvBottom;

  @NonNull
  public final AppCompatEditText etInput;

  @NonNull
  public final AppCompatImageView ivAttach;

  @NonNull
  public final AppCompatImageView ivMic;

  @NonNull
  public final AppCompatImageView ivEmoji;

  @NonNull
  public final AppCompatImageView ivSettings;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivSend;

  @NonNull
  public final ProgressBinding progressLayout;

  @NonNull
  public final RecyclerView rcChat;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvInfo;

  /**
   * The implementation applies this one listener to all six icon views, so it has to tell the
   * icons apart by the clicked view.
   */
  @Bindable
  protected View.OnClickListener clickHandler;

  /**
   * Feeds etInput through an adapter that forwards only onTextChanged. beforeTextChanged and
   * afterTextChanged are not reached this way.
   */
  @Bindable
  protected TextWatcher textWatcher;

  /**
   * Its send and attach ObservableBoolean flags decide whether the input card, the mic icon and
   * the settings icon are shown.
   */
  @Bindable
  protected ChatViewModel viewModel;

  protected ChatActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cvBottom, AppCompatEditText etInput, AppCompatImageView ivAttach,
      AppCompatImageView ivMic, AppCompatImageView ivEmoji, AppCompatImageView ivSettings,
      AppCompatImageView ivClear, AppCompatImageView ivSend, ProgressBinding progressLayout,
      RecyclerView rcChat, Toolbar toolbar, AppCompatTextView tvInfo) {
    // _localFieldCount sizes the base class's table of observed objects. The implementation passes
    // 3: the progress layout and the two view model flags.
    super(_bindingComponent, _root, _localFieldCount);
    this.cvBottom = cvBottom;
    this.etInput = etInput;
    this.ivAttach = ivAttach;
    this.ivMic = ivMic;
    this.ivEmoji = ivEmoji;
    this.ivSettings = ivSettings;
    this.ivClear = ivClear;
    this.ivSend = ivSend;
    this.progressLayout = progressLayout;
    this.rcChat = rcChat;
    this.toolbar = toolbar;
    this.tvInfo = tvInfo;
  }

  /**
   * Each setter stores its value, marks it dirty and schedules a rebind. Null is accepted and
   * clears what that value drove on the next pass.
   */
  public abstract void setClickHandler(@Nullable View.OnClickListener clickHandler);

  public abstract void setTextWatcher(@Nullable TextWatcher textWatcher);

  public abstract void setViewModel(@Nullable ChatViewModel viewModel);

  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component set on DataBindingUtil, which is null if none was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // There is no parent and no attach, so the caller must set the returned root as content
    // itself.
    return ViewDataBinding.<ChatActivityBinding>inflateInternal(inflater, R.layout.activity_chat, null, false, bindingComponent);
  }
}
