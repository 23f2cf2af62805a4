/*
 * Declares the typed view holder for the activity_home layout. It holds a ConstraintLayout, four
 * action cards, two icons, an ad row, a toolbar, a counter text view, a ViewPager2 and the binding
 * of an included progress layout. It has a single listener variable. ActivityHomeBindingImpl fills
 * these fields and puts that one listener on the four cards, both icons and the ad row, so the
 * handler must switch on the clicked view. The included binding is rebound together with this one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager2.widget.ViewPager2;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class ActivityHomeBinding extends ViewDataBinding {
  public final ConstraintLayout clRoot;

  public final CardView cvAction1;

  public final CardView cvAction2;

  public final CardView cvAction3;

  public final CardView cvAction4;

  public final Guideline guideline;

  public final AppCompatImageView ivIcon1;

  public final AppCompatImageView ivIcon2;

  /**
   * This is a nested binding, not a view: the impl fills it from the included layout_progress, and
   * it has its own views and pending bindings.
   */
  public final ProgressBinding progressLayout;

  public final LinearLayout llAd;

  public final Toolbar toolbar;

  public final AppCompatTextView tvRequestCounter;

  public final ViewPager2 viewPager;

  /**
   * This listener is shared by seven views, and it is null until it is set.
   */
  protected View.OnClickListener mClickListener;

  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, CardView cvAction1, CardView cvAction2, CardView cvAction3,
      CardView cvAction4, Guideline guideline, AppCompatImageView ivIcon1,
      AppCompatImageView ivIcon2, ProgressBinding progressLayout, LinearLayout llAd,
      Toolbar toolbar, AppCompatTextView tvRequestCounter, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.cvAction1 = cvAction1;
    this.cvAction2 = cvAction2;
    this.cvAction3 = cvAction3;
    this.cvAction4 = cvAction4;
    this.guideline = guideline;
    this.ivIcon1 = ivIcon1;
    this.ivIcon2 = ivIcon2;
    this.progressLayout = progressLayout;
    this.llAd = llAd;
    this.toolbar = toolbar;
    this.tvRequestCounter = tvRequestCounter;
    this.viewPager = viewPager;
  }

  /**
   * The implementation marks bit 0x2 dirty and requests a rebind, and the listener reaches the
   * views on the next pass.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);
  public View.OnClickListener getClickListener() { return mClickListener; }

  public static ActivityHomeBinding inflate(LayoutInflater inflater) {
    // Takes the default component from DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates detached, with a null parent and attachToRoot false.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_home, null, false, component);
  }
}
