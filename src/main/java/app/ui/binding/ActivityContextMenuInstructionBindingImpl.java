package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public class ActivityContextMenuInstructionBindingImpl extends ActivityContextMenuInstructionBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots in the bindings array. These slots must match the casts in the
   * constructor and stay below the array size of 5 passed below.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.ivContextMenuGif, 3);
    sViewsWithIds.put(R.id.llBottom, 4);
  }

  private final RelativeLayout mRootLayout;

  private long mDirtyFlags;

  public ActivityContextMenuInstructionBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // Slot 0 is the root layout and slot 1 is ivContextMenu. Slots 2 to 4 come from sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ActivityContextMenuInstructionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatImageView) bindings[3]
        , (LinearLayout) bindings[4]
        , (Toolbar) bindings[2]
        );
    // Every bit is set so the binding counts as dirty until invalidateAll() narrows the flags.
    this.mDirtyFlags = -1;
    this.ivContextMenu.setTag(null);
    this.mRootLayout = (RelativeLayout) bindings[0];
    this.mRootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Bit 0x2 requests a full rebind. It lies inside the 0x3 mask in executeBindings(), so the listener is applied
   * even if it was never set.
   */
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

  /**
   * No observable fields exist (local field count 0), so this never reports a change.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object variable,
      int variableId) {
    return false;
  }

  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    // The field is written before the bit is set, so the next executeBindings() pass reads the new listener.
    this.mClickListener = clickListener;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Flags are read and cleared under the lock. A setter that runs during the apply marks the
    // binding again for the next pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    View.OnClickListener clickListener = mClickListener;
    if ((dirtyFlags & 0x3L) != 0) {
      this.ivContextMenu.setOnClickListener(clickListener);
    }
  }

}
