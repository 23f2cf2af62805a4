/*
 * Declares the typed view holder for the activity_context_menu_instruction layout: four views as
 * final fields and one click-listener variable. A caller gets an instance from inflate, then hands
 * it a listener through setClickListener. The concrete subclass in this package keeps the listener
 * in mClickListener and, on its next binding pass, puts it on ivContextMenu.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class ActivityContextMenuInstructionBinding extends ViewDataBinding {
  public final AppCompatImageView ivContextMenu;

  public final AppCompatImageView ivContextMenuGif;

  public final LinearLayout llBottom;

  public final Toolbar toolbar;

  /**
   * Starts as null, and stays null until setClickListener runs; getClickListener returns it
   * unchanged.
   */
  protected View.OnClickListener mClickListener;

  protected ActivityContextMenuInstructionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivContextMenu, AppCompatImageView ivContextMenuGif,
      LinearLayout llBottom, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivContextMenu = ivContextMenu;
    this.ivContextMenuGif = ivContextMenuGif;
    this.llBottom = llBottom;
    this.toolbar = toolbar;
  }

  /**
   * Subclasses must store the listener, mark it dirty and request a rebind, so that the views pick
   * it up on the next pass.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);
  public View.OnClickListener getClickListener() { return mClickListener; }

  public static ActivityContextMenuInstructionBinding inflate(LayoutInflater inflater) {
    // Hands on whatever default component DataBindingUtil holds.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContextMenuInstructionBinding inflate(LayoutInflater inflater,
      Object component) {
    // There is no parent and attachToRoot is false, so the root comes back detached and the caller
    // must install it, for example with setContentView.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_context_menu_instruction, null, false, component);
  }
}
