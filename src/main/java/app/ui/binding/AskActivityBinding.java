/*
 * Holds typed references to the views of the activity_ask layout, plus the four values the layout
 * binds to: a click listener, a long-click listener, a text watcher and a ChatViewModel. Callers
 * get an instance from inflate, which builds the view tree through
 * ViewDataBinding.inflateInternal, and then pass values in through the abstract setters that a
 * concrete subclass implements. The view fields are final and set once in the constructor, so they
 * stay fixed for the life of the binding. The protected value fields can change and may be null,
 * and each getter returns its field directly.
 */
package app.ui.binding;

import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.pelrebex.botbuddy.ai.chat.bot.R;

import viewmodel.ChatViewModel;

public abstract class AskActivityBinding extends ViewDataBinding {

    public final MaterialCardView cardLeft;
    public final MaterialCardView cardRight;
    public final MaterialCardView cvEnterText;
    public final AppCompatEditText editText;
    public final FrameLayout flBottom;
    public final AppCompatImageView ivOption1;
    public final AppCompatImageView ivOption2;
    public final AppCompatImageView ivOption3;
    public final AppCompatImageView ivOption4;
    public final AppCompatImageView ivOption5;
    /**
     * Unlike its neighbours this field is a nested binding rather than a View, so the views of the
     * included progress layout are reached through that binding's own fields.
     */
    public final ProgressBinding layoutProgress;
    public final LinearLayout llBottomButton;
    public final RelativeLayout rlMessage;
    public final RelativeLayout rlChatAnsAuto;
    public final RelativeLayout rlChatProgress;
    public final RelativeLayout rlChatQues;
    public final ScrollView svAns;
    public final ScrollView svAuto;
    public final Toolbar toolbar;
    public final AppCompatTextView tvChatAns;
    public final AppCompatTextView tvChatAnsAuto;
    public final AppCompatTextView tvChatQues;

    /**
     * Stays null until a subclass setter stores a listener here, and the getter returns null in
     * that case.
     */
    protected View.OnClickListener clickListener;

    protected View.OnLongClickListener longClickListener;

    protected TextWatcher textWatcher;

    /**
     * Set only through setViewModel and may be null. AskActivityBindingImpl then treats loading as
     * false.
     */
    protected ChatViewModel viewModel;

    /**
     * Passes bindingComponent, root and localFieldCount to ViewDataBinding and keeps each view
     * exactly as given. Several adjacent parameters share a type, such as the five image views and
     * the four relative layouts, so swapping two arguments would still compile but would bind the
     * wrong view.
     */
    protected AskActivityBinding(Object bindingComponent, View root, int localFieldCount,
                                 MaterialCardView cardLeft, MaterialCardView cardRight,
                                 MaterialCardView cvEnterText, AppCompatEditText editText,
                                 FrameLayout flBottom,
                                 AppCompatImageView ivOption1, AppCompatImageView ivOption2,
                                 AppCompatImageView ivOption3, AppCompatImageView ivOption4,
                                 AppCompatImageView ivOption5, ProgressBinding layoutProgress,
                                 LinearLayout llBottomButton,
                                 RelativeLayout rlMessage, RelativeLayout rlChatAnsAuto,
                                 RelativeLayout rlChatProgress, RelativeLayout rlChatQues,
                                 ScrollView svAns, ScrollView svAuto,
                                 Toolbar toolbar,
                                 AppCompatTextView tvChatAns, AppCompatTextView tvChatAnsAuto,
                                 AppCompatTextView tvChatQues) {
        super(bindingComponent, root, localFieldCount);
        this.cardLeft = cardLeft;
        this.cardRight = cardRight;
        this.cvEnterText = cvEnterText;
        this.editText = editText;
        this.flBottom = flBottom;
        this.ivOption1 = ivOption1;
        this.ivOption2 = ivOption2;
        this.ivOption3 = ivOption3;
        this.ivOption4 = ivOption4;
        this.ivOption5 = ivOption5;
        this.layoutProgress = layoutProgress;
        this.llBottomButton = llBottomButton;
        this.rlMessage = rlMessage;
        this.rlChatAnsAuto = rlChatAnsAuto;
        this.rlChatProgress = rlChatProgress;
        this.rlChatQues = rlChatQues;
        this.svAns = svAns;
        this.svAuto = svAuto;
        this.toolbar = toolbar;
        this.tvChatAns = tvChatAns;
        this.tvChatAnsAuto = tvChatAnsAuto;
        this.tvChatQues = tvChatQues;
    }

    /**
     * Nullable by its annotation, and the getter below reads only the stored field, so it reflects
     * whatever the subclass last kept.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
    public View.OnClickListener getClickListener() { return clickListener; }

    public abstract void setLongClickListener(@Nullable View.OnLongClickListener longClickListener);
    public View.OnLongClickListener getLongClickListener() { return longClickListener; }

    public abstract void setTextWatcher(@Nullable TextWatcher textWatcher);
    public TextWatcher getTextWatcher() { return textWatcher; }

    public abstract void setViewModel(@Nullable ChatViewModel viewModel);
    public ChatViewModel getViewModel() { return viewModel; }

    /**
     * Delegates to the two-argument overload, using DataBindingUtil.getDefaultComponent() as the
     * component.
     */
    @NonNull
    public static AskActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AskActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and attachToRoot false, so the returned root is detached and the
        // caller must place getRoot() into the window or a parent itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_ask, null, false, component);
    }
}
