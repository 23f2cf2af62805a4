/*
 * Binds activity_home, including the nested ProgressBinding for layout_progress, and spreads one
 * click listener over seven views. The dirty mask, guarded by synchronized(this), has three bits:
 * 0x1 when the included binding reports a whole-object change, 0x2 for a new listener, and 0x4 for
 * invalidateAll. executeBindings applies the listener only under 0x6, but it runs the child's
 * bindings on every pass. invalidateAll and hasPendingBindings both cover the child as well as
 * this binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public class ActivityHomeBindingImpl extends ActivityHomeBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Sized to the 14 binding slots. The include sits under the view in slot 0, and its binding
    // goes into slot 8.
    sIncludes = new ViewDataBinding.IncludedLayouts(14);
    sIncludes.setIncludes(0, new String[] {"layout_progress"}, new int[] {8}, new int[] {R.layout.layout_progress});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 9);
    sViewsWithIds.put(R.id.tvGetUnlimitedRequestCounter, 10);
    sViewsWithIds.put(R.id.viewPagerHistory, 11);
    sViewsWithIds.put(R.id.clBottom, 12);
    sViewsWithIds.put(R.id.guidelineMiddle, 13);
  }

  private final RelativeLayout mRootLayout;

  private long mDirtyFlags;

  public ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 14 slots break down as: the root at 0, tagged views and the include at 1 to 8, and views
    // with ids at 9 to 13.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private ActivityHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 means one observed field, the included progress binding, which is
    // field id 0 in onFieldChange.
    super(bindingComponent, root, 1
        , (ConstraintLayout) bindings[12]
        , (CardView) bindings[5]
        , (CardView) bindings[7]
        , (CardView) bindings[6]
        , (CardView) bindings[3]
        , (Guideline) bindings[13]
        , (AppCompatImageView) bindings[2]
        , (AppCompatImageView) bindings[1]
        , (ProgressBinding) bindings[8]
        , (LinearLayout) bindings[4]
        , (Toolbar) bindings[9]
        , (AppCompatTextView) bindings[10]
        , (ViewPager2) bindings[11]
        );
    this.mDirtyFlags = -1;
    this.cvAction1.setTag(null);
    this.cvAction2.setTag(null);
    this.cvAction3.setTag(null);
    this.cvAction4.setTag(null);
    this.ivIcon1.setTag(null);
    this.ivIcon2.setTag(null);
    // Registers the included binding as a child of this one before the first invalidateAll touches
    // it.
    setContainedBinding(this.progressLayout);
    this.llAd.setTag(null);
    this.mRootLayout = (RelativeLayout) bindings[0];
    this.mRootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      this.mDirtyFlags = 0x4L;
    }
    // The child is invalidated too, so a full rebind refreshes both levels.
    progressLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Check if there are any dirty flags set (nonzero value of mDirtyFlags)
      if (mDirtyFlags != 0) {  // If dirty flags are set, return true
        return true;
      }
    }
    // Work is pending if either this binding or the child is dirty.
    if (progressLayout.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable,
      int variableId) {
    // Only field 0 exists; any other id returns false and requests no rebind.
    switch (localFieldId) {
      case 0: {
        return onProgressChanged((ProgressBinding) variable, variableId);
      }
    }
    return false;
  }

  // A change of the whole included progress layout marks it dirty
  private boolean onProgressChanged(ProgressBinding progress, int variableId) {
    // Any other variable id returns false, so it causes no rebind here.
    if (variableId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized(this) {
      // The listener uses 0x2 here rather than 0x1, because 0x1 is taken by the progress field.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    View.OnClickListener clickListener = mClickListener;
    // Both a new listener (0x2) and invalidateAll (0x4) reapply it. A progress-only change gives
    // 0x1 & 0x6 = 0 and skips the seven views.
    if ((dirtyFlags & 0x6L) != 0) {
      this.cvAction1.setOnClickListener(clickListener);
      this.cvAction2.setOnClickListener(clickListener);
      this.cvAction3.setOnClickListener(clickListener);
      this.cvAction4.setOnClickListener(clickListener);
      this.ivIcon1.setOnClickListener(clickListener);
      this.ivIcon2.setOnClickListener(clickListener);
      this.llAd.setOnClickListener(clickListener);
    }
    // Runs on every pass, whatever the mask, so the child flushes its own pending bindings.
    ViewDataBinding.executeBindingsOn(progressLayout);
  }

}
