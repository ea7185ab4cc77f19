/*
 * Binds the layout_item_info row. inflate creates the view tree, and bind finds an icon ImageView
 * and five TextViews by ID under the ConstraintLayout root, storing them in final fields. Any
 * missing view ends the lookup with a NullPointerException that names its resource ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * 信息项布局：包含图标、标题、副标题和文本区域。
 */
public final class InfoItemBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final ImageView iconView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView valueText;

    public final TextView detailText;

    public final TextView footerText;

    private InfoItemBinding(ConstraintLayout root, ImageView iconView, TextView titleText,
            TextView subtitleText, TextView valueText, TextView detailText, TextView footerText) {
        this.root = root;
        this.iconView = iconView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and no attachment, so the root gets no container layout parameters
     * and addView is not reached.
     */
    public static InfoItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static InfoItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attachment is never left to the inflater, which would return the parent instead of the
        // inflated root; bind must receive the layout's own root.
        View root = inflater.inflate(R.layout.layout_item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The five TextViews share one class, so only the ID decides which field each lands in. title
     * goes to titleText, title2 to subtitleText, value to valueText, value2 to detailText and
     * value3 to footerText.
     */
    public static InfoItemBinding bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.title2;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.value;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.value2;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.value3;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Argument order must follow the constructor. Swapping two TextViews would compile and
            // put text in the wrong view.
            return new InfoItemBinding((ConstraintLayout) rootView, iconView, titleText,
                    subtitleText, valueText, detailText, footerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
