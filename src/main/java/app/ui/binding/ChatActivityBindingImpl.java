/*
 * Keeps the chat screen's views in step with a click listener, a text watcher and a ChatViewModel,
 * and recomputes only the parts whose inputs changed. Setters and observable-flag callbacks OR
 * bits into mDirtyFlags under the object lock and request a rebind. executeBindings then reads and
 * clears the bits in one locked step and uses masks to choose which views to touch. Every mask
 * includes the full-rebind bit 64 set by invalidateAll, so the first pass after construction
 * applies everything. The included progress binding is run at the end of every pass and counts
 * toward pending work.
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
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.pelrebex.botbuddy.ai.chat.bot.R;

import viewmodel.ChatViewModel;

public class ChatActivityBindingImpl extends ChatActivityBinding  {

    /**
     * Describes the single include, the progress layout, placed at slot 9 inside the root at slot
     * 0.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of views that are found by id, not by tag, to slots 10 to 13 of the bindings
     * array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Taken from slot 4. Its visibility follows the view model's send flag.
     */
    @NonNull
    private final CardView cardView;
    // Bits: 1 progressLayout, 2 send flag, 4 attach flag, 8 click handler,
    // 16 text watcher, 32 view model, 64 full rebind
    private long mDirtyFlags = -1L;
    /**
     * Created the first time a non-null watcher is bound, then reused so that each new watcher is
     * wrapped by the same object.
     */
    @Nullable
    private ChatTextWatcherAdapter textWatcherAdapter;

    static {
        // There are 14 slots: root at 0, tagged views at 1 to 8, the include at 9 and the
        // id-mapped views at 10 to 13.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"layout_progress"}, new int[]{9}, new int[]{R.layout.layout_progress});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.rcChat, 11);
        sViewsWithIds.put(R.id.tvInfo, 12);
        sViewsWithIds.put(R.id.cvBottom, 13);
    }

    /**
     * Turns a full TextWatcher into the single onTextChanged callback that TextViewBindingAdapter
     * accepts.
     */
    public static class ChatTextWatcherAdapter implements TextViewBindingAdapter.OnTextChanged {
        private TextWatcher watcher;
        /**
         * Returns null for a null watcher, so the caller passes null to the view rather than a
         * wrapper around nothing.
         */
        public ChatTextWatcherAdapter setWatcher(TextWatcher textWatcher) {
            this.watcher = textWatcher;
            return (textWatcher == null) ? null : this;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.watcher.onTextChanged(s, start, before, count);
        }
    }

    public ChatActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns the views indexed as laid out in
        // sIncludes and sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ChatActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each public field is tied to one slot, for example ivClear to 1 and ivSend to 2, so
        // these casts must match the indices mapBindings assigns.
        super(bindingComponent, root, 3, (MaterialCardView) bindings[13], (AppCompatEditText) bindings[6],
                (AppCompatImageView) bindings[5], (AppCompatImageView) bindings[7], (AppCompatImageView) bindings[3],
                (AppCompatImageView) bindings[8], (AppCompatImageView) bindings[1], (AppCompatImageView) bindings[2],
                (ProgressBinding) bindings[9], (RecyclerView) bindings[11], (Toolbar) bindings[10],
                (AppCompatTextView) bindings[12]);
        // Clears the tags used to locate these views, which frees each view's tag.
        this.etInput.setTag(null);
        this.ivAttach.setTag(null);
        this.ivMic.setTag(null);
        this.ivEmoji.setTag(null);
        this.ivSettings.setTag(null);
        this.ivClear.setTag(null);
        this.ivSend.setTag(null);
        // Links the included binding to this one, so rebind requests from the child are routed
        // through this binding.
        setContainedBinding(this.progressLayout);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cardView = (CardView) bindings[4];
        this.cardView.setTag(null);
        // Stores this binding on the root so that DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        // Replaces the initial -1 with the full-rebind bit only, so the first pass binds every
        // view.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProgressLayout((ProgressBinding) object, fieldId);
            case 1 :
                return onChangeViewModelSendEnabled((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelAttachEnabled((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    /**
     * Only whole-object change events set bit 1. Any other property id is ignored.
     */
    private boolean onChangeProgressLayout(ProgressBinding progressLayout, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        return true;
    }

    /**
     * A set on the send flag fires with fieldId 0 and marks bit 2.
     */
    private boolean onChangeViewModelSendEnabled(ObservableBoolean viewModelSendEnabled, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        return true;
    }

    /**
     * A set on the attach flag fires with fieldId 0 and marks bit 4.
     */
    private boolean onChangeViewModelAttachEnabled(ObservableBoolean viewModelAttachEnabled, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        return true;
    }

    @Override
    public void setClickHandler(@Nullable View.OnClickListener clickHandler) {
        // Bit 8 makes the next pass reassign the listener to all six icons.
        this.clickHandler = clickHandler;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setTextWatcher(@Nullable TextWatcher textWatcher) {
        // Bit 16 makes the next pass reinstall the watcher on etInput.
        this.textWatcher = textWatcher;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ChatViewModel viewModel) {
        // Bit 32 makes the next pass re-read both flags from the new view model and register on
        // them.
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int ivMicVisibility;
        int ivSettingsVisibility;
        ObservableBoolean viewModelSendEnabled;
        boolean viewModelSendEnabledGet;
        int cardViewVisibility;
        ObservableBoolean viewModelAttachEnabled;
        ChatTextWatcherAdapter textWatcherAdapter;
        // The flags are read and cleared in one locked step, so a change that arrives during this
        // pass sets new bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        View.OnClickListener clickHandler = this.clickHandler;
        TextWatcher textWatcher2 = this.textWatcher;
        ChatViewModel viewModel = this.viewModel;
        // Mask 80 means text watcher (16) or full rebind (64). Without either, the adapter stays
        // null but is not applied below, so the installed watcher is kept.
        if (((dirtyFlags & 80L) == 0 || textWatcher2 == null)) {
            textWatcherAdapter = null;
        } else {
            if (this.textWatcherAdapter == null) {
                textWatcherAdapter = new ChatTextWatcherAdapter();
                this.textWatcherAdapter = textWatcherAdapter;
            } else {
                textWatcherAdapter = this.textWatcherAdapter;
            }
            // setWatcher returns null for a null watcher, so clearing the watcher reaches the view
            // as null.
            textWatcherAdapter = textWatcherAdapter.setWatcher(textWatcher2);
        }
        // Mask 102 means send flag, attach flag, view model or full rebind. If none is set, the
        // defaults assigned below are never applied.
        if ((dirtyFlags & 102) != 0) {
            // Mask 98 means send flag (2), view model (32) or full rebind (64). After setViewModel
            // alone the flags are 32: 32 & 98 and 32 & 100 are non-zero, so both flags are
            // re-read, while 32 & 80 and 32 & 72 are zero, so the watcher and listeners are left
            // alone.
            if ((dirtyFlags & 98) != 0) {
                if (viewModel != null) {
                    viewModelSendEnabled = viewModel.getSendEnabled();
                } else {
                    viewModelSendEnabled = null;
                }
                // Moves the observation for local field 1 to the current flag object and drops the
                // listener on any previous one. A null flag only unregisters.
                updateRegistration(1, viewModelSendEnabled);
                if (viewModelSendEnabled != null) {
                    viewModelSendEnabledGet = viewModelSendEnabled.get();
                } else {
                    // A missing view model or flag counts as false, which hides the input card.
                    viewModelSendEnabledGet = false;
                }
                if ((dirtyFlags & 98) != 0) {
                    if (viewModelSendEnabledGet) {
                        dirtyFlags |= 4096;
                    } else {
                        dirtyFlags |= 2048;
                    }
                }
                if (viewModelSendEnabledGet) {
                    cardViewVisibility = View.VISIBLE;
                } else {
                    cardViewVisibility = View.GONE;
                }
            } else {
                cardViewVisibility = View.VISIBLE;
            }
            // Mask 100 means attach flag (4), view model or full rebind.
            if ((dirtyFlags & 100) != 0) {
                if (viewModel != null) {
                    viewModelAttachEnabled = viewModel.getAttachEnabled();
                } else {
                    viewModelAttachEnabled = null;
                }
                updateRegistration(2, viewModelAttachEnabled);
                boolean viewModelAttachEnabledGet = false;
                if (viewModelAttachEnabled != null) {
                    viewModelAttachEnabledGet = viewModelAttachEnabled.get();
                }
                if ((dirtyFlags & 100) != 0) {
                    if (viewModelAttachEnabledGet) {
                        dirtyFlags |= 256 | 1024;
                    } else {
                        dirtyFlags |= 128 | 512;
                    }
                }
                // Whenever these values are applied, mic and settings are opposite: with attach
                // enabled, settings shows and the mic hides; otherwise the reverse.
                if (!viewModelAttachEnabledGet) {
                    ivMicVisibility = View.VISIBLE;
                } else {
                    ivMicVisibility = View.GONE;
                }
                if (!viewModelAttachEnabledGet) {
                    ivSettingsVisibility = View.GONE;
                } else {
                    ivSettingsVisibility = View.VISIBLE;
                }
            } else {
                ivMicVisibility = View.VISIBLE;
                ivSettingsVisibility = View.VISIBLE;
            }
        } else {
            ivMicVisibility = View.VISIBLE;
            ivSettingsVisibility = View.VISIBLE;
            cardViewVisibility = View.VISIBLE;
        }
        if ((dirtyFlags & 80) != 0) {
            // Every other listener slot is null, so only the on-text-changed callback is
            // installed. The library removes the watcher an earlier call installed.
            TextViewBindingAdapter.setTextWatcher(this.etInput, null, textWatcherAdapter, null, null);
        }
        if ((dirtyFlags & 72) != 0) {
            // Mask 72 means click handler (8) or full rebind. A null handler removes the
            // listeners.
            this.ivAttach.setOnClickListener(clickHandler);
            this.ivMic.setOnClickListener(clickHandler);
            this.ivEmoji.setOnClickListener(clickHandler);
            this.ivSettings.setOnClickListener(clickHandler);
            this.ivClear.setOnClickListener(clickHandler);
            this.ivSend.setOnClickListener(clickHandler);
        }
        if ((dirtyFlags & 100) != 0) {
            // These are set only under mask 100, so the VISIBLE defaults from the other branches
            // never reach the views.
            this.ivMic.setVisibility(ivMicVisibility);
            this.ivSettings.setVisibility(ivSettingsVisibility);
        }
        if ((dirtyFlags & 98) != 0) {
            this.cardView.setVisibility(cardViewVisibility);
        }
        // Runs the included progress binding's pending work on every pass, whatever this binding's
        // flags are.
        ViewDataBinding.executeBindingsOn(this.progressLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work is reported if this binding has dirty bits or if the included binding
            // still has work.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.progressLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, because bit 64 alone selects every branch. It also
            // invalidates the included binding so that it rebinds too.
            this.mDirtyFlags = 64L;
        }
        this.progressLayout.invalidateAll();
        requestRebind();
    }
}
