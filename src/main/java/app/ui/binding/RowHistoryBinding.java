/*
 * Declares the typed view holder for one row_history list item: a card, a delete icon, the root
 * RelativeLayout and a title text view, plus a ChatHistoryItem variable. Unlike the activity
 * bindings in this package, inflate takes a parent and an attach flag, as list adapters need.
 * RowHistoryBindingImpl stores the item in setItem and later writes its title, message and date
 * into the row's text views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.pelrebex.botbuddy.ai.chat.bot.R;

import history.ChatHistoryItem;

public abstract class RowHistoryBinding extends ViewDataBinding {
  public final CardView cvItem;

  public final AppCompatImageView ivDelete;

  public final RelativeLayout rootLayout;

  public final AppCompatTextView tvTitle;

  /**
   * Null until setItem is called. With a null item the row's texts are cleared to null.
   */
  protected ChatHistoryItem mItem;

  protected RowHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cvItem, AppCompatImageView ivDelete, RelativeLayout rootLayout,
      AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvItem = cvItem;
    this.ivDelete = ivDelete;
    this.rootLayout = rootLayout;
    this.tvTitle = tvTitle;
  }

  /**
   * The implementation stores the item first and then marks it dirty, so the next pass reads the
   * new item.
   */
  public abstract void setItem(ChatHistoryItem item);

  public static RowHistoryBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowHistoryBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // When attachToRoot is false, the parent only supplies layout params; passing true would add
    // the row to that parent right away.
    return ViewDataBinding.inflateInternal(inflater, R.layout.row_history, root, attachToRoot, component);
  }
}
