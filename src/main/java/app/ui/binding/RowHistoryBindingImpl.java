package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.f_2;

import com.pelrebex.botbuddy.ai.chat.bot.R;

import adapter.CounterBindingAdapter;
import history.ChatHistoryItem;

public class RowHistoryBindingImpl extends RowHistoryBinding {

  private static final ViewDataBinding.i_2 sIncludes = null;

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

  public RowHistoryBindingImpl(f_2 bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.C(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private RowHistoryBindingImpl(f_2 bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CardView) bindings[4]
        , (AppCompatImageView) bindings[5]
        , (RelativeLayout) bindings[0]
        , (AppCompatTextView) bindings[3]
        );
    // All bits are set until z() replaces them with the full rebind bit 0x2.
    this.mDirtyFlags = -1;
    this.tvDate = (AppCompatTextView) bindings[1];
    this.tvDate.setTag(null);
    this.tvMessage = (AppCompatTextView) bindings[2];
    this.tvMessage.setTag(null);
    this.rootLayout.setTag(null);
    this.tvTitle.setTag(null);
    L(root);
    z();
  }

  @Override
  public void z() {
    synchronized(this) {
      this.mDirtyFlags = 0x2L;
    }
    H();
  }

  @Override
  public boolean x() {
    synchronized(this) {
      // Check if there are any dirty flags set (nonzero value of mDirtyFlags)
      return mDirtyFlags != 0;  // If dirty flags are set, return true
    }
  }

  @Override
  protected boolean D(int localFieldId, Object variable,
      int variableId) {
    return false;
  }

  @Override
  public void setItem(ChatHistoryItem Item) {
    // The item is stored before bit 0x1 is set, so o() reads the new item.
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    g(4);
    super.H();
  }

  @Override
  protected void o() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // These stay null when Item is null, so both texts are set to null and the date comes from a
    // null Long.
    String itemMessage = null;
    String itemTitle = null;
    Long itemDateJavaLangLong = null;
    ChatHistoryItem Item = mItem;
    if ((dirtyFlags & 0x3L) != 0) {
      if(Item != null) {
        itemTitle = Item.getTitle();
        itemMessage = Item.getMessage();
        itemDateJavaLangLong = Item.getDate();
      }
    }
    // The date is converted only when a change is pending. Otherwise it stays 0 and is never used.
    long itemDateJavaLangLong1 = 0;
    if ((dirtyFlags & 0x3L) != 0) {
      itemDateJavaLangLong1 = ViewDataBinding.I(itemDateJavaLangLong);
    }

    // All three views are refreshed together on any change; none is updated alone.
    if ((dirtyFlags & 0x3L) != 0) {
      CounterBindingAdapter.setDate(this.tvDate,itemDateJavaLangLong1);
      a0.b_2.b(this.tvMessage, itemMessage);
      a0.b_2.b(this.tvTitle, itemTitle);
    }
  }
}
