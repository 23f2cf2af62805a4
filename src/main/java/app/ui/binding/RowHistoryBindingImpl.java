package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelrebex.botbuddy.ai.chat.bot.R;

import adapter.CounterBindingAdapter;
import history.ChatHistoryItem;

public class RowHistoryBindingImpl extends RowHistoryBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 4 and 5 come from this map. Slots 0 to 3 hold the root, tvDate, tvMessage and tvTitle,
   * inside the array size of 6.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cvItem, 4);
    sViewsWithIds.put(R.id.ivDelete, 5);
  }

  private final AppCompatTextView tvDate;

  private final AppCompatTextView tvMessage;

  private long mDirtyFlags;

  public RowHistoryBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private RowHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CardView) bindings[4]
        , (AppCompatImageView) bindings[5]
        , (RelativeLayout) bindings[0]
        , (AppCompatTextView) bindings[3]
        );
    // All bits are set until invalidateAll() replaces them with the full rebind bit 0x2.
    this.mDirtyFlags = -1;
    this.tvDate = (AppCompatTextView) bindings[1];
    this.tvDate.setTag(null);
    this.tvMessage = (AppCompatTextView) bindings[2];
    this.tvMessage.setTag(null);
    this.rootLayout.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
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
    return false;
  }

  @Override
  public void setItem(ChatHistoryItem item) {
    // The item is stored before bit 0x1 is set, so executeBindings() reads the new item.
    this.mItem = item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // These stay null when item is null, so both texts are set to null and the date comes from a
    // null Long.
    String itemMessage = null;
    String itemTitle = null;
    Long itemDateJavaLangLong = null;
    ChatHistoryItem item = mItem;
    if ((dirtyFlags & 0x3L) != 0) {
      if(item != null) {
        itemTitle = item.getTitle();
        itemMessage = item.getMessage();
        itemDateJavaLangLong = item.getDate();
      }
    }
    // The date is converted only when a change is pending. Otherwise it stays 0 and is never used.
    long itemDateJavaLangLong1 = 0;
    if ((dirtyFlags & 0x3L) != 0) {
      itemDateJavaLangLong1 = ViewDataBinding.safeUnbox(itemDateJavaLangLong);
    }

    // All three views are refreshed together on any change; none is updated alone.
    if ((dirtyFlags & 0x3L) != 0) {
      CounterBindingAdapter.setDate(this.tvDate,itemDateJavaLangLong1);
      TextViewBindingAdapter.setText(this.tvMessage, itemMessage);
      TextViewBindingAdapter.setText(this.tvTitle, itemTitle);
    }
  }
}
