/*
 * Wraps the layout_item_card_btn layout. inflate builds the view tree and hands its root to bind.
 * bind looks up the content frame, the CardBtn and the label by ID and stores them with the root
 * in final fields, where callers reach them directly or through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.widgets.CardBtn;

/**
 * 卡片按钮布局：容器中包含 CardBtn 和说明文本。
 */
public final class CardButtonBinding2 implements ViewBinding {
    private final FrameLayout root;

    public final FrameLayout contentFrame;

    public final CardBtn actionButton;

    public final TextView labelText;

    private CardButtonBinding2(FrameLayout root, FrameLayout contentFrame, CardBtn actionButton,
            TextView labelText) {
        this.root = root;
        this.contentFrame = contentFrame;
        this.actionButton = actionButton;
        this.labelText = labelText;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static CardButtonBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so parent only supplies layout parameters. Attachment, when
        // requested, is done by addView below, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_item_card_btn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardButtonBinding2 bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        // Each lookup runs in order and breaks out on the first null, so id then names the first
        // missing view. A full success returns from inside the block, so the lines after it run
        // only on failure.
        missingId: {
            id = R.id.fl_content;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.cardbtn;
            CardBtn actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a FrameLayout.
            return new CardButtonBinding2((FrameLayout) rootView, contentFrame, actionButton,
                    labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
