/*
 * Gives typed access to a ConstraintLayout form holding an image view, a SimpleDraweeView, a
 * CommonTitleView, two icons, two divider views and two edit-text and label pairs. The layout is
 * either inflated here and passed to bind, or bound from an existing root. bind checks the eleven
 * children in declaration order and builds the instance only once all of them are present. The
 * fields are public and final, so callers read and configure the views directly while the root
 * stays behind getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelio.sticker.widgets.CommonTitleView;

/**
 * Binding class for layouts that contain two EditText inputs.
 */
public final class EditorFormBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView imageView;

    /**
     * Typed as SimpleDraweeView, so the view under this ID must be that class or a subclass for
     * the assignment in bind to succeed.
     */
    @NonNull
    public final SimpleDraweeView avatarView;

    /**
     * bind accepts the view under this ID only if it is a CommonTitleView or a subclass; any other
     * class throws ClassCastException on assignment.
     */
    @NonNull
    public final CommonTitleView titleBar;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final AppCompatImageView rightIcon;

    /**
     * Held as a plain View, so a view of any class is accepted for this ID.
     */
    @NonNull
    public final View dividerTop;

    @NonNull
    public final AppCompatEditText inputFirst;

    @NonNull
    public final AppCompatTextView labelFirst;

    @NonNull
    public final View dividerBottom;

    @NonNull
    public final AppCompatEditText inputSecond;

    @NonNull
    public final AppCompatTextView labelSecond;

    /**
     * Parameter order matches both the field order and the lookup order in bind; arguments are
     * stored as given.
     */
    private EditorFormBinding(@NonNull ConstraintLayout root,
                              @NonNull ImageView imageView,
                              @NonNull SimpleDraweeView avatarView,
                              @NonNull CommonTitleView titleBar,
                              @NonNull AppCompatImageView leftIcon,
                              @NonNull AppCompatImageView rightIcon,
                              @NonNull View dividerTop,
                              @NonNull AppCompatEditText inputFirst,
                              @NonNull AppCompatTextView labelFirst,
                              @NonNull View dividerBottom,
                              @NonNull AppCompatEditText inputSecond,
                              @NonNull AppCompatTextView labelSecond) {
        this.root = root;
        this.imageView = imageView;
        this.avatarView = avatarView;
        this.titleBar = titleBar;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.dividerTop = dividerTop;
        this.inputFirst = inputFirst;
        this.labelFirst = labelFirst;
        this.dividerBottom = dividerBottom;
        this.inputSecond = inputSecond;
        this.labelSecond = labelSecond;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Delegates with no parent and no attachment; the caller is responsible for adding getRoot to
     * a hierarchy.
     */
    @NonNull
    public static EditorFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditorFormBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // Passing false and adding the view afterwards keeps the result of inflate as the new
        // root, which bind requires. If attachToParent is true with a null parent, the call fails
        // at addView.
        View view = inflater.inflate(2131558614, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static EditorFormBinding bind(@NonNull View rootView) {
        // Each lookup searches only below rootView, checking the root's children in child order
        // and stopping at the first match. A null result aborts bind with the resource name of the
        // missing ID.
        ImageView imageView = ViewBindings.findChildViewById(rootView, 2131362042);
        if (imageView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362042)));
        }
        SimpleDraweeView avatarView = ViewBindings.findChildViewById(rootView, 2131362072);
        if (avatarView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362072)));
        }
        CommonTitleView titleBar = ViewBindings.findChildViewById(rootView, 2131362231);
        if (titleBar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362231)));
        }
        AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, 2131362652);
        if (leftIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362652)));
        }
        AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, 2131362653);
        if (rightIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362653)));
        }
        // Reaching a miss here means imageView through rightIcon were all found; the exception
        // names only this ID.
        View dividerTop = ViewBindings.findChildViewById(rootView, 2131363173);
        if (dividerTop == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363173)));
        }
        AppCompatEditText inputFirst = ViewBindings.findChildViewById(rootView, 2131363176);
        if (inputFirst == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363176)));
        }
        AppCompatTextView labelFirst = ViewBindings.findChildViewById(rootView, 2131363178);
        if (labelFirst == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131363178)));
        }
        View dividerBottom = ViewBindings.findChildViewById(rootView, 2131364125);
        if (dividerBottom == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131364125)));
        }
        AppCompatEditText inputSecond = ViewBindings.findChildViewById(rootView, 2131364126);
        if (inputSecond == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131364126)));
        }
        AppCompatTextView labelSecond = ViewBindings.findChildViewById(rootView, 2131364127);
        if (labelSecond == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131364127)));
        }
        // The cast requires the root to be a ConstraintLayout. It comes after every lookup, so a
        // missing child is reported before a wrong root type.
        return new EditorFormBinding((ConstraintLayout) rootView, imageView, avatarView, titleBar,
                leftIcon, rightIcon, dividerTop, inputFirst, labelFirst, dividerBottom, inputSecond, labelSecond);
    }
}
