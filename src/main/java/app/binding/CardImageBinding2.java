/*
 * Binds a card layout whose root must be a CardView holding one required ImageView with ID
 * iv_cover. bind looks the image up, checks it and keeps both references in final fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * 卡片图片布局：CardView 包裹一个 ImageView。
 */
public final class CardImageBinding2 implements ViewBinding {
    private final CardView root;

    public final ImageView imageView;

    private CardImageBinding2(CardView root, ImageView imageView) {
        this.root = root;
        this.imageView = imageView;
    }

    @Override
    public CardView getRoot() {
        return root;
    }

    public static CardImageBinding2 bind(View rootView) {
        // id holds the view ID being looked up, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.iv_cover;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            return new CardImageBinding2((CardView) rootView, imageView);
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the exception
        // message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
