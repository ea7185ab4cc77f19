/*
 * Binds an already inflated slot machine screen: a ConstraintLayout root with a SlotMachineView,
 * an icon, a Lottie animation view and four guidelines. bind is the only factory, so the caller
 * inflates the layout and passes its root. bind finds seven children in a fixed order, throws
 * naming the first one absent, and otherwise hands all of them to the private constructor.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.tiger.SlotMachineView;

public final class SlotMachineBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LottieAnimationView animationView;

    /**
     * The four guidelines are bound as views so code can read or move them, but each one must
     * exist in the layout, or bind fails.
     */
    @NonNull
    public final Guideline guidelineFirst;

    @NonNull
    public final Guideline guidelineFourth;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final Guideline guidelineSecond;

    @NonNull
    public final Guideline guidelineThird;

    @NonNull
    public final SlotMachineView slotMachine;

    /**
     * Parameter order differs from the lookup order in bind; bind passes the arguments by this
     * signature, so both must be kept aligned when views change.
     */
    private SlotMachineBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final LottieAnimationView animationView,
            @NonNull final Guideline guidelineFirst, @NonNull final Guideline guidelineFourth,
            @NonNull final AppCompatImageView icon, @NonNull final Guideline guidelineSecond,
            @NonNull final Guideline guidelineThird, @NonNull final SlotMachineView slotMachine) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.guidelineFirst = guidelineFirst;
        this.guidelineFourth = guidelineFourth;
        this.icon = icon;
        this.guidelineSecond = guidelineSecond;
        this.guidelineThird = guidelineThird;
        this.slotMachine = slotMachine;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SlotMachineBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // Checks run in this order: slot_machine, icon, then the four guidelines, then
            // animation_view. A layout missing both icon and animation_view reports icon, since it
            // is second and animation_view is seventh.
            id = R.id.slot_machine;
            SlotMachineView slotMachine = ViewBindings.findChildViewById(rootView, id);
            if (slotMachine == null) {
                break missingId;
            }

            id = R.id.icon;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.guideline_first;
            Guideline guidelineFirst = ViewBindings.findChildViewById(rootView, id);
            if (guidelineFirst == null) {
                break missingId;
            }

            id = R.id.guideline_fourth;
            Guideline guidelineFourth = ViewBindings.findChildViewById(rootView, id);
            if (guidelineFourth == null) {
                break missingId;
            }

            id = R.id.guideline_second;
            Guideline guidelineSecond = ViewBindings.findChildViewById(rootView, id);
            if (guidelineSecond == null) {
                break missingId;
            }

            id = R.id.guideline_third;
            Guideline guidelineThird = ViewBindings.findChildViewById(rootView, id);
            if (guidelineThird == null) {
                break missingId;
            }

            id = R.id.animation_view;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            // All seven children are non-null here; only now is the root cast to ConstraintLayout,
            // which throws ClassCastException for a root of another type.
            return new SlotMachineBinding((ConstraintLayout) rootView, animationView,
                    guidelineFirst, guidelineFourth, icon, guidelineSecond, guidelineThird,
                    slotMachine);
        }
        // The numeric id left by the failed lookup becomes its resource name for the message;
        // NullPointerException is the exception type used for every missing view in these
        // bindings.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
