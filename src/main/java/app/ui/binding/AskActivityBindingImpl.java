/*
 * Connects the chat screen's views to four variables: a click listener, a long-click listener, a
 * text watcher and a view model whose loading ObservableBoolean is watched as local field 1. Each
 * setter sets its bit in mDirtyFlags and schedules a pass. executeBindings takes a snapshot of the
 * bits and reapplies only the groups whose mask matches, with 0x40 forcing all of them. The
 * loading value decides which of ivOption2 and ivOption4 is visible. The text watcher reaches
 * editText through a reused TextWatcherHolder, and the included progress layout is invalidated,
 * checked and executed together with this binding.
 */
package app.ui.binding;

import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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

/**
 * Binds the chat screen: the click, long-click and text-watcher listeners and the view model's
 * loading flag. It also drives the included progress layout.
 */
public class AskActivityBindingImpl extends AskActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // 36 slots: 0 is the root, 1 to 22 are bound views, 23 is the included layout_progress,
        // and 24 to 35 are views reached only by id. This count must match the one passed to
        // mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(36);
        sIncludes.setIncludes(0, new String[]{"layout_progress"}, new int[]{23}, new int[]{R.layout.layout_progress});
        sViewsWithIds = new SparseIntArray();
        // Views with no binding expressions are reached by id. Those the base class needs are
        // passed to it from these slots in the constructor.
        sViewsWithIds.put(R.id.toolbar, 24);
        sViewsWithIds.put(R.id.svAuto, 25);
        sViewsWithIds.put(R.id.svAns, 26);
        sViewsWithIds.put(R.id.rlChatAnsAuto, 27);
        sViewsWithIds.put(R.id.tvChatAnsAuto, 28);
        sViewsWithIds.put(R.id.rlChatQues, 29);
        sViewsWithIds.put(R.id.tvChatQues, 30);
        sViewsWithIds.put(R.id.rlChatProgress, 31);
        sViewsWithIds.put(R.id.tvChatAns, 32);
        sViewsWithIds.put(R.id.llBottomButton, 33);
        sViewsWithIds.put(R.id.flBottom, 34);
        sViewsWithIds.put(R.id.cvEnterText, 35);
    }

    /**
     * Bound views that are absent from the base class, each taken from its slot in the
     * constructor. Slot 4 is tvChatMsgTop, slots 5 to 9 are tvSuggestion8 to 12, and slots 10 to
     * 16 are tvSuggestion1 to 7.
     */
    private final RelativeLayout rlRoot;
    private final AppCompatTextView tvSuggestion1;
    private final AppCompatTextView tvSuggestion2;
    private final AppCompatTextView tvSuggestion3;
    private final AppCompatTextView tvSuggestion4;
    private final AppCompatTextView tvSuggestion5;
    private final AppCompatTextView tvSuggestion6;
    private final AppCompatTextView tvSuggestion7;
    private final AppCompatTextView tvChatMsgTop;
    private final AppCompatTextView tvSuggestion8;
    private final AppCompatTextView tvSuggestion9;
    private final AppCompatTextView tvSuggestion10;
    private final AppCompatTextView tvSuggestion11;
    private final AppCompatTextView tvSuggestion12;

    /**
     * Created on the first pass that has a non-null watcher and reused on later passes.
     */
    private AskActivityBindingImpl.TextWatcherHolder textWatcherHolder;

    /**
     * Bits: 0x1 layoutProgress, 0x2 loading value, 0x4 long-click listener, 0x8 click listener,
     * 0x10 text watcher, 0x20 view model, 0x40 full rebind. All bits are set until invalidateAll
     * runs.
     */
    private long mDirtyFlags = -1;

    public AskActivityBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills 36 slots by tag, by include and by id,
        // matching the size used in the static block.
        this(bindingComponent, root, ViewDataBinding.mapBindings
                (bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }

    private AskActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[]
            bindings) {
        // A local field count of 2 covers observed ids 0 (layoutProgress) and 1 (loading),
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2,
                (MaterialCardView) bindings[18],
                (MaterialCardView) bindings[19],
                (MaterialCardView) bindings[35],
                (AppCompatEditText) bindings[20],
                (FrameLayout) bindings[34],
                (AppCompatImageView) bindings[1],
                (AppCompatImageView) bindings[21],
                (AppCompatImageView) bindings[3],
                (AppCompatImageView) bindings[22],
                (AppCompatImageView) bindings[2],
                (ProgressBinding) bindings[23],
                (LinearLayout) bindings[33],
                (RelativeLayout) bindings[17],
                (RelativeLayout) bindings[27],
                (RelativeLayout) bindings[31],
                (RelativeLayout) bindings[29],
                (ScrollView) bindings[26],
                (ScrollView) bindings[25],
                (Toolbar) bindings[24],
                (AppCompatTextView) bindings[32],
                (AppCompatTextView) bindings[28],
                (AppCompatTextView) bindings[30]);
        // Clears the tag that located each bound base-class view. The same is done below for the
        // views held here.
        this.cardLeft.setTag(null);
        this.cardRight.setTag(null);
        this.editText.setTag(null);
        this.ivOption1.setTag(null);
        this.ivOption2.setTag(null);
        this.ivOption3.setTag(null);
        this.ivOption4.setTag(null);
        this.ivOption5.setTag(null);
        // Registers the include so its changes reach this binding through local field 0.
        setContainedBinding(layoutProgress);
        this.rlRoot = (RelativeLayout) bindings[0];
        this.rlRoot.setTag(null);
        this.tvSuggestion1 = (AppCompatTextView) bindings[10];
        this.tvSuggestion1.setTag(null);
        this.tvSuggestion2 = (AppCompatTextView) bindings[11];
        this.tvSuggestion2.setTag(null);
        this.tvSuggestion3 = (AppCompatTextView) bindings[12];
        this.tvSuggestion3.setTag(null);
        this.tvSuggestion4 = (AppCompatTextView) bindings[13];
        this.tvSuggestion4.setTag(null);
        this.tvSuggestion5 = (AppCompatTextView) bindings[14];
        this.tvSuggestion5.setTag(null);
        this.tvSuggestion6 = (AppCompatTextView) bindings[15];
        this.tvSuggestion6.setTag(null);
        this.tvSuggestion7 = (AppCompatTextView) bindings[16];
        this.tvSuggestion7.setTag(null);
        this.tvChatMsgTop = (AppCompatTextView) bindings[4];
        this.tvChatMsgTop.setTag(null);
        this.tvSuggestion8 = (AppCompatTextView) bindings[5];
        this.tvSuggestion8.setTag(null);
        this.tvSuggestion9 = (AppCompatTextView) bindings[6];
        this.tvSuggestion9.setTag(null);
        this.tvSuggestion10 = (AppCompatTextView) bindings[7];
        this.tvSuggestion10.setTag(null);
        this.tvSuggestion11 = (AppCompatTextView) bindings[8];
        this.tvSuggestion11.setTag(null);
        this.tvSuggestion12 = (AppCompatTextView) bindings[9];
        this.tvSuggestion12.setTag(null);
        this.rlMessage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The include keeps its own dirty flags, so pending work there also counts.
        if (layoutProgress.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough, because every block in executeBindings also
            // tests 0x40.
            mDirtyFlags = 64;
        }
        // The include must be invalidated separately because it does not share these flags.
        layoutProgress.invalidateAll();
        requestRebind();
    }

    /**
     * Local field 0 is the include and 1 the loading flag. Any other id returns false and requests
     * nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLayoutProgress((ProgressBinding) object, fieldId);
            case 1:
                return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLayoutProgress(ProgressBinding layoutProgress, int fieldId) {
        // A fieldId of 0 means the whole object changed. Changes to single properties are ignored.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Marks 0x2 when the loading observable reports a change. Returning true lets the runtime
     * schedule the pass that reads it again.
     */
    private boolean onChangeViewModelLoading(ObservableBoolean viewModelLoading, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        // Each setter stores its value before setting its bit. The notifyPropertyChanged ids 1 to
        // 4 follow the order click, long click, text watcher, view model.
        this.clickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLongClickListener(@Nullable android.view.View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setTextWatcher(@Nullable TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ChatViewModel viewModel) {
        // Example: setViewModel(vm) sets 0x20. Since 0x20 & 0x62 is non-zero, the next pass reads
        // vm.getLoading(), registers it as field 1 and sets both visibilities, while the listener
        // groups are left untouched.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Variables are copied to locals after the lock is released. Defaults such as a visibility
        // of 0 are applied only inside blocks guarded by the same mask that computed them.
        android.view.View.OnLongClickListener longClickListener = this.longClickListener;
        android.view.View.OnClickListener clickListener = this.clickListener;
        ObservableBoolean viewModelLoading1 = null;
        android.text.TextWatcher textWatcher = this.textWatcher;
        AskActivityBindingImpl.TextWatcherHolder textWatcherHolder1 = null;
        boolean viewModelLoadingGet = false;
        int ivOption2Visibility = 0;
        ChatViewModel viewModel = this.viewModel;
        int ivOption4Visibility = 0;

        // 0x50 means the watcher changed or a full rebind is due. With a null watcher the holder
        // stays null, and editText receives null as its callback.
        if ((dirtyFlags & 0x50L) != 0 && textWatcher != null) {
            textWatcherHolder1 = textWatcherHolder;
            // The holder is created once and reused, re-pointed at each new watcher.
            if (textWatcherHolder == null) {
                textWatcherHolder1 = textWatcherHolder = new AskActivityBindingImpl.TextWatcherHolder();
            }
            // setWatcher returns the holder itself here, because textWatcher is non-null in this
            // branch.
            textWatcherHolder1 = textWatcherHolder1.setWatcher(textWatcher);
        }
        // 0x62 means the loading value changed, the view model changed, or a full rebind is due.
        // Calling getLoading() again here follows a replaced view model to its own loading field.
        if ((dirtyFlags & 0x62L) != 0) {
            if (viewModel != null) {
                viewModelLoading1 = viewModel.getLoading();
            }
            // Moves observation to the current loading field. A null field, for example when
            // viewModel is null, leaves loading false.
            updateRegistration(1, viewModelLoading1);

            if (viewModelLoading1 != null) {
                viewModelLoadingGet = viewModelLoading1.get();
            }
            if ((dirtyFlags & 0x62L) != 0) {
                if (viewModelLoadingGet) {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                }
            }
            // When loading is true, ivOption4 is shown (VISIBLE, 0) and ivOption2 is hidden (GONE,
            // 8). When false they swap, so exactly one of the two is visible.
            ivOption4Visibility = viewModelLoadingGet ? View.VISIBLE : View.GONE;
            ivOption2Visibility = viewModelLoadingGet ? View.GONE : View.VISIBLE;
        }
        // 0x48 means the click listener changed or a full rebind is due. All 19 views share one
        // listener, so it must tell them apart by the view it receives.
        if ((dirtyFlags & 0x48L) != 0) {
            this.cardLeft.setOnClickListener(clickListener);
            this.cardRight.setOnClickListener(clickListener);
            this.ivOption1.setOnClickListener(clickListener);
            this.ivOption2.setOnClickListener(clickListener);
            this.ivOption3.setOnClickListener(clickListener);
            this.ivOption4.setOnClickListener(clickListener);
            this.ivOption5.setOnClickListener(clickListener);
            this.tvSuggestion1.setOnClickListener(clickListener);
            this.tvSuggestion2.setOnClickListener(clickListener);
            this.tvSuggestion3.setOnClickListener(clickListener);
            this.tvSuggestion4.setOnClickListener(clickListener);
            this.tvSuggestion5.setOnClickListener(clickListener);
            this.tvSuggestion6.setOnClickListener(clickListener);
            this.tvSuggestion7.setOnClickListener(clickListener);
            this.tvSuggestion8.setOnClickListener(clickListener);
            this.tvSuggestion9.setOnClickListener(clickListener);
            this.tvSuggestion10.setOnClickListener(clickListener);
            this.tvSuggestion11.setOnClickListener(clickListener);
            this.tvSuggestion12.setOnClickListener(clickListener);
        }
        // Example: after setTextWatcher(null) the flags hold 0x10. The first block is skipped
        // because the watcher is null, so textWatcherHolder1 stays null and the adapter receives
        // no callbacks.
        if ((dirtyFlags & 0x50L) != 0) {
            // The adapter removes the TextWatcher it added last time. When any callback is
            // non-null, it adds a new one that forwards to them. Only onTextChanged is supplied
            // here.
            TextViewBindingAdapter.setTextWatcher(this.editText, null, textWatcherHolder1, null/*afterTextChanged*/, null/*textAttrChanged*/);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.ivOption2.setVisibility(ivOption2Visibility);
            this.ivOption4.setVisibility(ivOption4Visibility);
        }
        // Runs only on a full rebind. The text comes from a fixed string resource, so it never
        // needs reapplying otherwise.
        if ((dirtyFlags & 0x40L) != 0) {
            CounterBindingAdapter.setText(tvChatMsgTop, tvChatMsgTop.getResources().getString(R.string.chatMsgTop));
        }
        // 0x44 means the long-click listener changed or a full rebind is due. Only rlMessage takes
        // this listener, and a null value removes it.
        if ((dirtyFlags & 0x44L) != 0) {
            this.rlMessage.setOnLongClickListener(longClickListener);
        }
        // Runs the include's pending bindings in the same pass.
        ViewDataBinding.executeBindingsOn(this.layoutProgress);
    }

    /**
     * Adapts a TextWatcher to the single onTextChanged callback that the adapter accepts.
     */
    public static class TextWatcherHolder implements TextViewBindingAdapter.OnTextChanged {

        /**
         * The watcher that onTextChanged forwards to, taken from the latest pass that had one.
         */
        private TextWatcher watcher;

        /**
         * Returns null for a null watcher so the adapter gets no callback. Callers must use the
         * return value, not the holder.
         */
        public TextWatcherHolder setWatcher(TextWatcher textWatcher) {
            // The field is assigned before the null check, so it always holds the argument of the
            // last call.
            this.watcher = textWatcher;
            return textWatcher == null ? null : this;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // watcher is non-null here, because a holder is only handed out when setWatcher
            // received a non-null watcher.
            this.watcher.onTextChanged(s, start, before, count);
        }
    }
}
