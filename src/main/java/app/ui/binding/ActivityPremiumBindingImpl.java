/*
 * Keeps the plan screen's views in step with a plan object and a click listener. Setters and
 * observable callbacks set bits in mDirtyFlags and ask for a rebind. executeBindings later takes a
 * snapshot of those bits and reapplies only the groups whose mask they hit. The plan's two
 * ObservableBoolean selections are watched as local field ids 1 and 2, and each pass registers
 * them again so a replaced plan is followed. The included progress layout keeps its own flags and
 * is invalidated, checked and executed together with this binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;

import viewmodel.ChatState;
import com.pelrebex.botbuddy.ai.chat.bot.R;
import adapter.CounterBindingAdapter;

/**
 * Binds the plan screen. Two observable selections from the plan state drive the card, text and
 * icon states, and one click listener serves all five plan cards and the close icon.
 */
public class ActivityPremiumBindingImpl extends ActivityPremiumBinding {

    /**
     * Filled once by the static block at the end. mapBindings uses it to place layout_progress in
     * slot 17.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 0x1 progress layout, 0x2 primary selection, 0x4 secondary selection, 0x8 click
     * listener, 0x10 plan, 0x20 full rebind. Setters and callbacks change it under the lock on
     * this.
     */
    private long mDirtyFlags;
    /**
     * Views that have no field in the base class. Each is taken from its slot in the constructor
     * and kept for executeBindings.
     */
    private final RelativeLayout rootLayout;
    private final AppCompatTextView tvTitle;
    private final AppCompatImageView ivStatusIcon;
    private final AppCompatTextView tvSubtitle;
    private final AppCompatImageView ivLogo;
    private final AppCompatTextView tvHeader;
    private final AppCompatTextView tvFooter;
    private final LinearLayout llTop;
    private final LinearLayout llBottom;
    // The included progress layout (slot 17), under the name the generated code gives it.
    private final ProgressBinding mboundView01 = progressLayout;

    public ActivityPremiumBindingImpl(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root
    ) {
        // Twenty slots: index 0 is the root, 17 the included progress layout, 18 and 19 views
        // found by id, and the rest views located by tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    /**
     * Receives the slot array filled by mapBindings. The five CardView slots, the close icon in
     * slot 1 and the text views in slots 13 and 9 go to base-class fields, and the other bound
     * slots go to the fields declared here.
     */
    private ActivityPremiumBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // The 3 is the number of observed fields, matching the three cases handled in
        // onFieldChange.
        super(
                bindingComponent,
                root,
                3,
                (CardView) bindings[4],
                (CardView) bindings[2],
                (CardView) bindings[16],
                (CardView) bindings[12],
                (CardView) bindings[8],
                (Guideline) bindings[19],
                (AppCompatImageView) bindings[1],
                (ProgressBinding) bindings[17],
                (Toolbar) bindings[18],
                (AppCompatTextView) bindings[13],
                (AppCompatTextView) bindings[9]
        );
        // Every bit is dirty until invalidateAll below narrows the flags to the full-rebind bit.
        mDirtyFlags = -1;
        // Clears the tag each view was located by, now that the view is held in a field.
        cvPlan1.setTag(null);
        cvPlan2.setTag(null);
        cvPlan3.setTag(null);
        cvPlan4.setTag(null);
        cvPlan5.setTag(null);
        ivClose.setTag(null);
        // Routes the included progress layout's rebind requests through this binding.
        setContainedBinding(mboundView01);
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        tvTitle = (AppCompatTextView) bindings[10];
        tvTitle.setTag(null);
        ivStatusIcon = (AppCompatImageView) bindings[11];
        ivStatusIcon.setTag(null);
        tvSubtitle = (AppCompatTextView) bindings[14];
        tvSubtitle.setTag(null);
        ivLogo = (AppCompatImageView) bindings[15];
        ivLogo.setTag(null);
        tvHeader = (AppCompatTextView) bindings[3];
        tvHeader.setTag(null);
        tvFooter = (AppCompatTextView) bindings[5];
        tvFooter.setTag(null);
        llTop = (LinearLayout) bindings[6];
        llTop.setTag(null);
        llBottom = (LinearLayout) bindings[7];
        llBottom.setTag(null);
        tvPrice.setTag(null);
        tvDescription.setTag(null);
        // Tags the root with this binding so it can later be looked up from the view.
        setRootTag(root);
        // Runs after every view field is assigned, because the pass it schedules touches them.
        // Every mask includes 0x20, so that first pass applies all groups.
        invalidateAll();
    }

    /**
     * Checks this binding's flags under the lock, then the include's without holding it, so the
     * include's own lock is never taken while this one is held.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending change in the included layout also counts, since executeBindings drives that
        // layout too.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is the full-rebind bit. Every mask in executeBindings includes it, so the next
            // pass applies everything.
            mDirtyFlags = 32;
        }
        // The include keeps separate flags, so it is invalidated on its own. The single
        // requestRebind then covers both, since executeBindings ends by running the include.
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids: 0 is the included layout, 1 the primary selection and 2 the secondary
        // selection. Only a change reported with field id 0 marks a bit.
        switch (localFieldId) {
            case 0:
                return onChangeLayoutProgress((ProgressBinding) object, fieldId);
            case 1:
                return onChangePrimaryPlanSelected((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeSecondaryPlanSelected((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLayoutProgress(ProgressBinding layoutProgress, int fieldId) {
        // Returning true tells the data binding runtime that the change was recorded, and the
        // runtime schedules a rebind. Any other field id returns false and leaves the flags alone.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePrimaryPlanSelected(ObservableBoolean primaryPlanSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSecondaryPlanSelected(ObservableBoolean secondaryPlanSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        // requestRebind schedules a pass instead of binding at once, so several setter calls in a
        // row share one pass.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setPlan(@Nullable ChatState plan) {
        // A new plan marks 0x10, which falls inside both 0x32 and 0x34. The next pass then reads
        // both selections from this plan and moves both registrations to its observables.
        this.mPlan = plan;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change that arrives mid-pass sets fresh bits for
        // the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.mClickListener;
        ChatState plan = this.mPlan;
        // Defaults for groups that are not dirty. Each is applied only inside a block guarded by
        // the same mask that computed it, so a default false never overwrites a real selection.
        ObservableBoolean viewModelFlag = null;
        boolean viewModelFlagGet = false;
        boolean primaryPlanSelected = false;
        int planRowsVisibility = 0;
        boolean secondaryPlanSelected = false;

        // 0x32: plan or its first flag changed, 0x34: plan or its second flag changed, 0x28: click listener changed
        if ((dirtyFlags & 0x36L) != 0) {
            // Example: after setPlan with a primary selection of true, the flags hold 0x10. Since
            // 0x10 & 0x32 is non-zero, the flag is read as true, the rows become GONE, and the
            // same flags later pass the 0x32 test below.
            if ((dirtyFlags & 0x32L) != 0) {
                if (plan != null) {
                    viewModelFlag = plan.getPrimaryPlanSelected();
                }
                // Re-registers on the current observable. With a null plan this drops the old
                // registration, so a replaced plan stops triggering this binding.
                updateRegistration(1, viewModelFlag);
                // A null plan or a null observable counts as not selected.
                viewModelFlagGet = !(viewModelFlag != null) ? false : viewModelFlag.get();
                if ((dirtyFlags & 0x32L) != 0) {
                    if (viewModelFlagGet) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                primaryPlanSelected = viewModelFlagGet;
                // Inverted: when the primary plan is selected both rows are hidden. For example,
                // false gives VISIBLE.
                planRowsVisibility = viewModelFlagGet ? View.GONE : View.VISIBLE;
            }
            // The second selection follows the same pattern, watched as local field 2. A null plan
            // or a null observable leaves it false.
            if ((dirtyFlags & 0x34L) != 0) {
                ObservableBoolean secondaryPlanFlag = plan != null ? plan.getSecondaryPlanSelected() : null;
                updateRegistration(2, secondaryPlanFlag);
                secondaryPlanSelected = !(secondaryPlanFlag != null) ? false : secondaryPlanFlag.get();
            }
        }
        // Applied only when a bit in 0x32 is set, the same mask that computed viewModelFlagGet. A
        // change to the listener alone (0x8) skips this block and leaves the cards as they are.
        if ((dirtyFlags & 0x32L) != 0) {
            // Cards 1 and 2, the header and the footer all follow the primary selection. Card 3
            // gets only the click listener and never a state.
            CounterBindingAdapter.setPlanOneCardState(this.cvPlan1, viewModelFlagGet);
            CounterBindingAdapter.setPlanTwoCardState(this.cvPlan2, viewModelFlagGet);
            CounterBindingAdapter.setHeaderTextState(this.tvHeader, primaryPlanSelected);
            CounterBindingAdapter.setFooterTextState(this.tvFooter, primaryPlanSelected);
            this.llTop.setVisibility(planRowsVisibility);
            this.llBottom.setVisibility(planRowsVisibility);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // One listener serves six views, so it must tell them apart by the view it receives.
            this.cvPlan1.setOnClickListener(clickListener);
            this.cvPlan2.setOnClickListener(clickListener);
            this.cvPlan3.setOnClickListener(clickListener);
            this.cvPlan4.setOnClickListener(clickListener);
            this.cvPlan5.setOnClickListener(clickListener);
            this.ivClose.setOnClickListener(clickListener);
        }
        // Example: a change to the secondary selection alone sets 0x4. Because 0x4 & 0x34 is
        // non-zero but 0x4 & 0x32 is zero, only these eight views are updated and the primary
        // group is left as it was.
        if ((dirtyFlags & 0x34L) != 0) {
            CounterBindingAdapter.setPlanFourCardState(this.cvPlan4, secondaryPlanSelected);
            CounterBindingAdapter.setPlanFiveCardState(this.cvPlan5, secondaryPlanSelected);
            CounterBindingAdapter.setSecondaryTextState(this.tvTitle, secondaryPlanSelected);
            CounterBindingAdapter.setStatusIconState(this.ivStatusIcon, secondaryPlanSelected);
            CounterBindingAdapter.setPrimaryTextState(this.tvSubtitle, secondaryPlanSelected);
            CounterBindingAdapter.setLogoIconState(this.ivLogo, secondaryPlanSelected);
            CounterBindingAdapter.setPrimaryTextState(this.tvPrice, secondaryPlanSelected);
            CounterBindingAdapter.setSecondaryTextState(this.tvDescription, secondaryPlanSelected);
        }
        // Runs the included progress layout's own pending bindings after this layout's.
        executeBindingsOn(this.mboundView01);
    }

    static {
        // The size must match the 20 slots passed to mapBindings.
        sIncludes = new IncludedLayouts(20);
        // Index 0 names the root as the parent of the include. The three arrays run in parallel,
        // one entry per include, so layout_progress lands in slot 17.
        sIncludes.setIncludes(0, new String[]{"layout_progress"}, new int[]{17}, new int[]{R.layout.layout_progress});
        sViewsWithIds = new SparseIntArray();
        // Views without binding expressions are found by id, with the toolbar going to slot 18 and
        // the middle guideline to slot 19.
        sViewsWithIds.put(R.id.toolbar, 18);
        sViewsWithIds.put(R.id.guidelineMiddle, 19);
    }
}
