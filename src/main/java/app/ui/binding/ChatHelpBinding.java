/*
 * Declares handles for the help screen's search box, icons, card and toolbar, along with three
 * bindable variables and their getters. The setters are left to ChatHelpBindingImpl. inflate
 * builds activity_chat_help through ViewDataBinding.inflateInternal with no parent, and the
 * implementation passes the views it finds to this constructor.
 */
package app.ui.binding;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.pelrebex.botbuddy.ai.chat.bot.R;

import viewmodel.ChatViewModel;

public abstract class ChatHelpBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cvHelp;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivSearchIcon;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final Toolbar toolbar;

  /**
   * In the implementation, this listener is shared by the back, search and close icons and by the
   * help item texts.
   */
  @Bindable
  protected View.OnClickListener clickHandler;

  /**
   * Drives etSearch. Only its onTextChanged reaches the implementation's adapter.
   */
  @Bindable
  protected TextWatcher textWatcher;

  /**
   * Its attach flag decides whether the search icon or the close icon is shown.
   */
  @Bindable
  protected ChatViewModel viewModel;

  protected ChatHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cvHelp, AppCompatEditText etSearch, AppCompatImageView ivBack,
      AppCompatImageView ivSearchIcon, AppCompatImageView ivClose, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvHelp = cvHelp;
    this.etSearch = etSearch;
    this.ivBack = ivBack;
    this.ivSearchIcon = ivSearchIcon;
    this.ivClose = ivClose;
    this.toolbar = toolbar;
  }

  public abstract void setClickHandler(@Nullable View.OnClickListener clickHandler);
  /**
   * Each getter returns the last value given to the matching setter, or null before the first
   * call.
   */
  public View.OnClickListener getClickHandler() { return clickHandler; }

  public abstract void setTextWatcher(@Nullable TextWatcher textWatcher);
  public TextWatcher getTextWatcher() { return textWatcher; }

  public abstract void setViewModel(@Nullable ChatViewModel viewModel);
  public ChatViewModel getViewModel() { return viewModel; }

  @NonNull
  public static ChatHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component set on DataBindingUtil, or null if none was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChatHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // There is no parent and no attach, so the caller places the returned root itself.
    return ViewDataBinding.<ChatHelpBinding>inflateInternal(inflater, R.layout.activity_chat_help, null, false, bindingComponent);
  }
}
