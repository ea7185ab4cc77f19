/*
 * Binds the layout_edit_title block. Either inflate overload creates the views, and bind then
 * finds the divider, the EditText, the left and right text views and the CommonTitleView, each
 * required. It keeps them with the ConstraintLayout root. The one-argument inflate is a shortcut
 * that inflates with no parent and no attachment.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.CommonTitleView;

/**
 * 编辑标题块：包含 EditText 输入框、左右文本及分隔线。
 */
public final class EditTitleBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final View dividerView;

    public final EditText titleInput;

    public final AppCompatTextView leftText;

    public final AppCompatTextView rightText;

    public final CommonTitleView titleView;

    private EditTitleBinding(ConstraintLayout root, View dividerView, EditText titleInput,
            AppCompatTextView leftText, AppCompatTextView rightText, CommonTitleView titleView) {
        this.root = root;
        this.dividerView = dividerView;
        this.titleInput = titleInput;
        this.leftText = leftText;
        this.rightText = rightText;
        this.titleView = titleView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With a null parent the inflated root gets no layout parameters from a container. Because
     * attachToParent is false, addView is never reached, so the null causes no exception there.
     */
    public static EditTitleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EditTitleBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches here, since inflating with attachment returns the parent
        // instead of the inflated root, and bind must receive the layout's own root.
        View root = inflater.inflate(R.layout.layout_edit_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is diver, et_title, tv_left, tv_right, tv_title. A layout missing both tv_left
     * and tv_title therefore reports tv_left.
     */
    public static EditTitleBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.diver;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.et_title;
            EditText titleInput = ViewBindings.findChildViewById(rootView, id);
            if (titleInput == null) {
                break missingId;
            }

            id = R.id.tv_left;
            AppCompatTextView leftText = ViewBindings.findChildViewById(rootView, id);
            if (leftText == null) {
                break missingId;
            }

            id = R.id.tv_right;
            AppCompatTextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            // tv_title must hold a CommonTitleView; a plain TextView under this ID makes the
            // assignment throw ClassCastException.
            CommonTitleView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new EditTitleBinding((ConstraintLayout) rootView, dividerView, titleInput,
                    leftText, rightText, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
