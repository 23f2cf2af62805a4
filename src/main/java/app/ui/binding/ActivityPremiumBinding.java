/*
 * Declares the typed view holder for the activity_premium layout. It has five plan cards, a close
 * icon, price and description text views, a toolbar and an included ProgressBinding. It carries
 * two variables, a click listener and a ChatState plan. Each has a getter that returns the stored
 * field, and subclasses implement the setters. Callers inflate it, attach the root and then supply
 * the listener and the plan.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.pelrebex.botbuddy.ai.chat.bot.R;

import viewmodel.ChatState;

public abstract class ActivityPremiumBinding extends ViewDataBinding {
  public final CardView cvPlan1;

  public final CardView cvPlan2;

  public final CardView cvPlan3;

  public final CardView cvPlan4;

  public final CardView cvPlan5;

  public final Guideline guideline;

  public final AppCompatImageView ivClose;

  /**
   * A nested binding for an included layout; it holds its own views rather than being a single
   * view.
   */
  public final ProgressBinding progressLayout;

  public final Toolbar toolbar;

  public final AppCompatTextView tvPrice;

  public final AppCompatTextView tvDescription;

  protected View.OnClickListener mClickListener;

  /**
   * Null until setPlan is called; getPlan returns it as stored.
   */
  protected ChatState mPlan;

  protected ActivityPremiumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cvPlan1, CardView cvPlan2, CardView cvPlan3, CardView cvPlan4, CardView cvPlan5,
      Guideline guideline, AppCompatImageView ivClose, ProgressBinding progressLayout,
      Toolbar toolbar, AppCompatTextView tvPrice, AppCompatTextView tvDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvPlan1 = cvPlan1;
    this.cvPlan2 = cvPlan2;
    this.cvPlan3 = cvPlan3;
    this.cvPlan4 = cvPlan4;
    this.cvPlan5 = cvPlan5;
    this.guideline = guideline;
    this.ivClose = ivClose;
    this.progressLayout = progressLayout;
    this.toolbar = toolbar;
    this.tvPrice = tvPrice;
    this.tvDescription = tvDescription;
  }

  public abstract void setClickListener(View.OnClickListener clickListener);
  public View.OnClickListener getClickListener() { return mClickListener; }

  /**
   * Subclasses decide how the plan reaches the views; this class only stores it in mPlan through
   * that contract.
   */
  public abstract void setPlan(ChatState plan);
  public ChatState getPlan() { return mPlan; }

  public static ActivityPremiumBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPremiumBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates detached: the parent is null and attachToRoot is false.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_premium, null, false, component);
  }
}
