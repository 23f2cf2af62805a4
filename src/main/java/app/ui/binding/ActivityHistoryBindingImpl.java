/*
 * Binds activity_history's views to the fields of ActivityHistoryBinding and applies the shared
 * click listener to the back and clear icons. A long dirty mask, read and written under
 * synchronized(this), records pending work: 0x1 means a new listener and 0x2 means a full rebind.
 * Both setClickListener and invalidateAll set a bit and call requestRebind. executeBindings later
 * takes the mask and zeroes it in one step, then applies the listener if either bit was set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public class ActivityHistoryBindingImpl extends ActivityHistoryBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array; the root and the two icons (slots 0 to 2) are
   * not listed here.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.tvNotFound, 4);
    sViewsWithIds.put(R.id.rcHistory, 5);
    sViewsWithIds.put(R.id.llBottom, 6);
  }

  private final RelativeLayout mRootLayout;

  private long mDirtyFlags;

  public ActivityHistoryBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array needs 7 slots: the root at 0, plus slots 1 through 6.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatImageView) bindings[2]
        , (LinearLayout) bindings[6]
        , (RecyclerView) bindings[5]
        , (Toolbar) bindings[3]
        , (AppCompatTextView) bindings[4]
        );
    // All bits are set until invalidateAll() replaces them with the full rebind bit 0x2.
    this.mDirtyFlags = -1;
    // These views need their tags cleared once they have been mapped, and so does the root below.
    this.ivBack.setTag(null);
    this.ivClear.setTag(null);
    this.mRootLayout = (RelativeLayout) bindings[0];
    this.mRootLayout.setTag(null);
    setRootTag(root);
    // Replaces the all-ones mask with 0x2 and schedules the first pass, so the icons get the
    // listener even if it is still null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      this.mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Check if there are any dirty flags set (nonzero value of mDirtyFlags)
      return mDirtyFlags != 0;  // If dirty flags are set, return true
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable,
      int variableId) {
    // The layout observes no fields, since the local field count is 0, so nothing here ever
    // triggers a rebind.
    return false;
  }

  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized(this) {
      // executeBindings zeroes the mask under the same lock, so a bit set here during a pass is
      // kept for the next pass rather than lost.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Work on a local copy, so later setters only affect the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    View.OnClickListener clickListener = mClickListener;
    // For example, right after construction the mask is 0x2, and 0x2 & 0x3 = 2 gives a pass that
    // applies the listener. A mask of 0 skips it.
    if ((dirtyFlags & 0x3L) != 0) {
      this.ivBack.setOnClickListener(clickListener);
      this.ivClear.setOnClickListener(clickListener);
    }
  }
}
