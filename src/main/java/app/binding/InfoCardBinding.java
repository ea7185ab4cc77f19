/*
 * Gives typed access to a card layout rooted in a ConstraintLayout, with a header frame, several
 * text views, a divider, image views and a LinearLayout of actions. inflate creates the hierarchy
 * from its layout resource and hands the new root to bind. bind looks up ten children in a fixed
 * order, throws on the first one that is absent, and only then builds the binding through the
 * private constructor. No state is kept beyond the final fields, which are set once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The only constructor is private and only bind calls it after its null checks, so every public
 * field of an instance is non-null.
 */
public final class InfoCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final FrameLayout headerLayout;

    @NonNull
    public final TextView titleView;

    /**
     * Plain View type, so a view of any class under this ID is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final ImageView badgeView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView valueView;

    @NonNull
    public final TextView footerView;

    /**
     * The view must be a LinearLayout; a different class under this ID throws ClassCastException
     * on assignment in bind.
     */
    @NonNull
    public final LinearLayout actionsLayout;

    @NonNull
    public final ImageView arrowView;

    @NonNull
    public final ImageView fireFlag;

    /**
     * Arguments arrive in the same order as bind's lookups and are stored unchanged.
     */
    private InfoCardBinding(@NonNull ConstraintLayout root,
                            @NonNull FrameLayout headerLayout,
                            @NonNull TextView titleView,
                            @NonNull View divider,
                            @NonNull ImageView badgeView,
                            @NonNull TextView subtitleView,
                            @NonNull TextView valueView,
                            @NonNull TextView footerView,
                            @NonNull LinearLayout actionsLayout,
                            @NonNull ImageView arrowView, @NonNull ImageView fireFlag) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.titleView = titleView;
        this.divider = divider;
        this.badgeView = badgeView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.footerView = footerView;
        this.actionsLayout = actionsLayout;
        this.arrowView = arrowView;
        this.fireFlag = fireFlag;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Only the three-argument inflate is provided; callers with no parent pass null and false,
     * which drops the root's layout params.
     */
    @NonNull
    public static InfoCardBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The inflater is told not to attach so that it returns the inflated root. Attaching is
        // done afterwards by addView, which needs a non-null parent.
        View view = inflater.inflate(2131558786, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static InfoCardBinding bind(@NonNull View rootView) {
        // Lookups walk the root's children and their subtrees, never the root itself. On a miss,
        // getResourceName formats the ID as package:type/name for the message.
        FrameLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131361942);
        if (headerLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361942)));
        }
        TextView titleView = ViewBindings.findChildViewById(rootView, 2131362033);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362033)));
        }
        View divider = ViewBindings.findChildViewById(rootView, 2131362366);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362366)));
        }
        ImageView badgeView = ViewBindings.findChildViewById(rootView, 2131362490);
        if (badgeView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362490)));
        }
        TextView subtitleView = ViewBindings.findChildViewById(rootView, 2131363730);
        if (subtitleView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363730)));
        }
        TextView valueView = ViewBindings.findChildViewById(rootView, 2131363889);
        if (valueView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363889)));
        }
        TextView footerView = ViewBindings.findChildViewById(rootView, 2131363976);
        if (footerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363976)));
        }
        LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, 2131363992);
        if (actionsLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363992)));
        }
        ImageView arrowView = ViewBindings.findChildViewById(rootView, 2131364035);
        if (arrowView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131364035)));
        }
        // Referenced through R rather than as a literal; a missing view follows the same failure
        // rule as the others.
        ImageView fireFlag = ViewBindings.findChildViewById(rootView, R.id.fire_flag);
        if (fireFlag == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.fire_flag)));
        }
        // The root must be a ConstraintLayout; the cast runs only after all ten children are
        // found.
        return new InfoCardBinding((ConstraintLayout) rootView, headerLayout, titleView, divider,
                badgeView, subtitleView, valueView, footerView, actionsLayout, arrowView, fireFlag);
    }
}
