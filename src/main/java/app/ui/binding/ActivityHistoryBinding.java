/*
 * Declares the typed view holder for the activity_history layout. It exposes six views, including
 * a RecyclerView and a text view, and holds one shared click listener. Callers inflate it, attach
 * the root and call setClickListener. ActivityHistoryBindingImpl then puts that listener on both
 * ivBack and ivClear, so a single handler must tell the two apart by the clicked view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class ActivityHistoryBinding extends ViewDataBinding {
  public final AppCompatImageView ivBack;

  public final AppCompatImageView ivClear;

  public final LinearLayout llBottom;

  public final RecyclerView rcHistory;

  public final Toolbar toolbar;

  public final AppCompatTextView tvNotFound;

  /**
   * One listener serves both icons; it stays null until it is set.
   */
  protected View.OnClickListener mClickListener;

  protected ActivityHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivBack, AppCompatImageView ivClear, LinearLayout llBottom,
      RecyclerView rcHistory, Toolbar toolbar, AppCompatTextView tvNotFound) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.llBottom = llBottom;
    this.rcHistory = rcHistory;
    this.toolbar = toolbar;
    this.tvNotFound = tvNotFound;
  }

  /**
   * The implementation sets dirty bit 0x1 and requests a rebind, so the listener is applied later,
   * not during this call.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);
  public View.OnClickListener getClickListener() { return mClickListener; }

  public static ActivityHistoryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHistoryBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates without a parent, so the caller attaches the root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_history, null, false, component);
  }
}
