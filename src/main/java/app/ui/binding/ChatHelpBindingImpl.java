/*
 * Binds the help screen's search box, icons and thirteen help texts to a click listener, a text
 * watcher and a ChatViewModel's attach flag. Setters and the flag's change callback OR bits into
 * mDirtyFlags under the lock and request a rebind. executeBindings reads and clears the bits, then
 * applies only the groups whose masks match. The full-rebind bit 16 from invalidateAll is in every
 * mask, so the first pass after construction sets the listeners, both icon visibilities and the
 * content description. There is no included layout, so pending work is measured by this binding's
 * flags alone.
 */
package app.ui.binding;

import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.card.MaterialCardView;
import com.pelrebex.botbuddy.ai.chat.bot.R;

import adapter.CounterBindingAdapter;
import viewmodel.ChatViewModel;

public class ChatHelpBindingImpl extends ChatHelpBinding  {

    /**
     * There are no includes: every bound view sits directly in this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The toolbar and the card are found by id and placed in slots 18 and 19 of the 20-slot array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 18);
        sViewsWithIds.put(R.id.cvBottom, 19);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Help items 1 to 5 come from slots 10 to 14, and items 6 to 13 from slots 2 to 9.
     */
    @NonNull
    private final AppCompatTextView tvHelpItem1;
    @NonNull
    private final AppCompatTextView tvHelpItem2;
    @NonNull
    private final AppCompatTextView tvHelpItem3;
    @NonNull
    private final AppCompatTextView tvHelpItem4;
    @NonNull
    private final AppCompatTextView tvHelpItem5;
    @NonNull
    private final AppCompatTextView tvHelpItem6;
    @NonNull
    private final AppCompatTextView tvHelpItem7;
    @NonNull
    private final AppCompatTextView tvHelpItem8;
    @NonNull
    private final AppCompatTextView tvHelpItem9;
    @NonNull
    private final AppCompatTextView tvHelpItem10;
    @NonNull
    private final AppCompatTextView tvHelpItem11;
    @NonNull
    private final AppCompatTextView tvHelpItem12;
    @NonNull
    private final AppCompatTextView tvHelpItem13;
    // Bits: 1 attach flag, 2 click handler, 4 text watcher, 8 view model, 16 full rebind
    private long mDirtyFlags = -1L;
    /**
     * Created for the first non-null watcher and reused after that.
     */
    @Nullable
    private ChatTextWatcherAdapter textWatcherAdapter;

    /**
     * Exposes only onTextChanged of the wrapped watcher to TextViewBindingAdapter.
     */
    public static class ChatTextWatcherAdapter implements TextViewBindingAdapter.OnTextChanged {
        private TextWatcher watcher;
        public ChatTextWatcherAdapter setWatcher(TextWatcher textWatcher) {
            this.watcher = textWatcher;
            // Null in gives null out, so a cleared watcher reaches etSearch as null.
            return (textWatcher == null) ? null : this;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.watcher.onTextChanged(s, start, before, count);
        }
    }

    public ChatHelpBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 20 slots: root at 0, tagged views at 1 to 17, the toolbar at 18 and the card
        // at 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ChatHelpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // cvHelp is slot 19, which sViewsWithIds fills from the cvBottom id. The other casts
        // likewise fix each field to one slot.
        super(bindingComponent, root, 1, (MaterialCardView) bindings[19], (AppCompatEditText) bindings[15],
                (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[16], (AppCompatImageView) bindings[17],
                (Toolbar) bindings[18]);
        // Clears the tags used to find these views, which frees each view's tag.
        this.etSearch.setTag(null);
        this.ivBack.setTag(null);
        this.ivSearchIcon.setTag(null);
        this.ivClose.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvHelpItem1 = (AppCompatTextView) bindings[10];
        this.tvHelpItem1.setTag(null);
        this.tvHelpItem2 = (AppCompatTextView) bindings[11];
        this.tvHelpItem2.setTag(null);
        this.tvHelpItem3 = (AppCompatTextView) bindings[12];
        this.tvHelpItem3.setTag(null);
        this.tvHelpItem4 = (AppCompatTextView) bindings[13];
        this.tvHelpItem4.setTag(null);
        this.tvHelpItem5 = (AppCompatTextView) bindings[14];
        this.tvHelpItem5.setTag(null);
        this.tvHelpItem6 = (AppCompatTextView) bindings[2];
        this.tvHelpItem6.setTag(null);
        this.tvHelpItem7 = (AppCompatTextView) bindings[3];
        this.tvHelpItem7.setTag(null);
        this.tvHelpItem8 = (AppCompatTextView) bindings[4];
        this.tvHelpItem8.setTag(null);
        this.tvHelpItem9 = (AppCompatTextView) bindings[5];
        this.tvHelpItem9.setTag(null);
        this.tvHelpItem10 = (AppCompatTextView) bindings[6];
        this.tvHelpItem10.setTag(null);
        this.tvHelpItem11 = (AppCompatTextView) bindings[7];
        this.tvHelpItem11.setTag(null);
        this.tvHelpItem12 = (AppCompatTextView) bindings[8];
        this.tvHelpItem12.setTag(null);
        this.tvHelpItem13 = (AppCompatTextView) bindings[9];
        this.tvHelpItem13.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with bit 16 only, so the first pass binds everything.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAttachEnabled((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAttachEnabled(ObservableBoolean viewModelAttachEnabled, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    public void setClickHandler(@Nullable View.OnClickListener clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setTextWatcher(@Nullable TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ChatViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int ivSearchIconVisibility;
        int ivCloseVisibility;
        ObservableBoolean viewModelAttachEnabled;
        boolean viewModelAttachEnabledGet;
        ChatTextWatcherAdapter textWatcherAdapter;
        // The flags are read and cleared under the lock, so changes during the pass set new bits
        // for another pass.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        View.OnClickListener clickHandler = this.clickHandler;
        TextWatcher textWatcher2 = this.textWatcher;
        ChatViewModel viewModel = this.viewModel;
        // Mask 20 means text watcher (4) or full rebind (16). Outside those cases the adapter is
        // not applied, so leaving it null here changes nothing.
        if (((dirtyFlags & 20) == 0 || textWatcher2 == null)) {
            textWatcherAdapter = null;
        } else {
            if (this.textWatcherAdapter == null) {
                textWatcherAdapter = new ChatTextWatcherAdapter();
                this.textWatcherAdapter = textWatcherAdapter;
            } else {
                textWatcherAdapter = this.textWatcherAdapter;
            }
            textWatcherAdapter = textWatcherAdapter.setWatcher(textWatcher2);
        }
        // Mask 25 means attach flag (1), view model (8) or full rebind (16). When the flag object
        // fires a change, the flags are 1: 1 & 25 is non-zero, so the icons update, while 1 & 20,
        // 1 & 18 and 1 & 16 are zero, so nothing else is touched.
        if ((dirtyFlags & 25) != 0) {
            if (viewModel != null) {
                viewModelAttachEnabled = viewModel.getAttachEnabled();
            } else {
                viewModelAttachEnabled = null;
            }
            // Moves the observation to the current flag object. With a null view model, nothing is
            // observed.
            updateRegistration(0, viewModelAttachEnabled);
            if (viewModelAttachEnabled != null) {
                viewModelAttachEnabledGet = viewModelAttachEnabled.get();
            } else {
                // A missing flag counts as false: the search icon shows and the close icon hides.
                viewModelAttachEnabledGet = false;
            }
            if ((dirtyFlags & 25) != 0) {
                if (viewModelAttachEnabledGet) {
                    dirtyFlags |= 64 | 256;
                } else {
                    dirtyFlags |= 32 | 128;
                }
            }
            // The two icons always take opposite states.
            if (viewModelAttachEnabledGet) {
                ivCloseVisibility = View.VISIBLE;
            } else {
                ivCloseVisibility = View.GONE;
            }
            if (viewModelAttachEnabledGet) {
                ivSearchIconVisibility = View.GONE;
            } else {
                ivSearchIconVisibility = View.VISIBLE;
            }
        } else {
            // These defaults are never applied, because the views are set only under mask 25.
            ivSearchIconVisibility = View.VISIBLE;
            ivCloseVisibility = View.VISIBLE;
        }
        if ((dirtyFlags & 20) != 0) {
            // Only the on-text-changed slot is set, and it replaces any watcher installed by an
            // earlier pass.
            TextViewBindingAdapter.setTextWatcher(this.etSearch, null, textWatcherAdapter, null, null);
        }
        if ((dirtyFlags & 18) != 0) {
            // Mask 18 means click handler (2) or full rebind (16). A null handler removes the
            // listeners.
            this.ivBack.setOnClickListener(clickHandler);
            this.ivSearchIcon.setOnClickListener(clickHandler);
            this.ivClose.setOnClickListener(clickHandler);
            this.tvHelpItem1.setOnClickListener(clickHandler);
            this.tvHelpItem2.setOnClickListener(clickHandler);
            this.tvHelpItem3.setOnClickListener(clickHandler);
            this.tvHelpItem4.setOnClickListener(clickHandler);
            this.tvHelpItem5.setOnClickListener(clickHandler);
            this.tvHelpItem7.setOnClickListener(clickHandler);
            this.tvHelpItem8.setOnClickListener(clickHandler);
            this.tvHelpItem9.setOnClickListener(clickHandler);
            this.tvHelpItem10.setOnClickListener(clickHandler);
            this.tvHelpItem11.setOnClickListener(clickHandler);
            this.tvHelpItem12.setOnClickListener(clickHandler);
            this.tvHelpItem13.setOnClickListener(clickHandler);
        }
        if ((dirtyFlags & 25) != 0) {
            this.ivSearchIcon.setVisibility(ivSearchIconVisibility);
            this.ivClose.setVisibility(ivCloseVisibility);
        }
        if ((dirtyFlags & 16) != 0) {
            // This is reached only on a full rebind: no setter or observed value feeds it. The
            // chatMsgTop string resource text is passed to
            // CounterBindingAdapter.setContentDescription.
            CounterBindingAdapter.setContentDescription(this.tvHelpItem6, this.tvHelpItem6.getResources().getString(R.string.chatMsgTop));
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // With no included binding, dirty bits alone mean pending work.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with the full-rebind bit and schedules a pass.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }
}
