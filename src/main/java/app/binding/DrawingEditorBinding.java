/*
 * Gives typed access to the views of a drawing editor: a freehand image, eraser and lasso drawing
 * views, a mask, an overlay, guide images and a card layout. Instances come only from bind, which
 * takes a root the caller has already inflated. bind looks up ten children by id in a fixed order
 * and returns an instance with every field set, or throws naming the first id it could not find.
 * The root is kept as a plain View and is never cast.
 */
package app.binding;

import android.view.View;

import com.calrolin.widget.cardlayout.CardLinearLayout;
import com.bratelio.sticker.widgets.freehand.EraserDrawView;
import com.bratelio.sticker.widgets.freehand.FreeHandImageView;
import com.bratelio.sticker.widgets.freehand.LassoDrawView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.widget.ImageView;

public final class DrawingEditorBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * eraserView (id eraserView) and eraserDrawView (id eraser_draw_view) are separate lookups of
     * the same type under different ids, and both must be present.
     */
    @NonNull
    public final EraserDrawView eraserView;

    /**
     * Typed as a plain View, so any view class under mask_view passes; the same holds for
     * overlayView under overlay_view.
     */
    @NonNull
    public final View maskView;

    @NonNull
    public final FreeHandImageView freeHandImage;

    @NonNull
    public final LassoDrawView lassoView;

    @NonNull
    public final CardLinearLayout cardLayout;

    @NonNull
    public final View overlayView;

    @NonNull
    public final EraserDrawView eraserDrawView;

    /**
     * Likewise, lassoDrawView (id lasso_draw_view) is looked up separately from lassoView (id
     * lassoView).
     */
    @NonNull
    public final LassoDrawView lassoDrawView;

    @NonNull
    public final ImageView eraserGuideView;

    @NonNull
    public final ImageView lassoGuideView;

    private DrawingEditorBinding(@NonNull View rootView, @NonNull EraserDrawView eraserView,
            @NonNull View maskView, @NonNull FreeHandImageView freeHandImage,
            @NonNull LassoDrawView lassoView, @NonNull CardLinearLayout cardLayout,
            @NonNull View overlayView, @NonNull EraserDrawView eraserDrawView, @NonNull LassoDrawView lassoDrawView, @NonNull ImageView eraserGuideView, @NonNull ImageView lassoGuideView) {
        this.rootView = rootView;
        this.eraserView = eraserView;
        this.maskView = maskView;
        this.freeHandImage = freeHandImage;
        this.lassoView = lassoView;
        this.cardLayout = cardLayout;
        this.overlayView = overlayView;
        this.eraserDrawView = eraserDrawView;
        this.lassoDrawView = lassoDrawView;
        this.eraserGuideView = eraserGuideView;
        this.lassoGuideView = lassoGuideView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawingEditorBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Order: eraserView, mask_view, freeHandImage, lassoView, card_layout, overlay_view,
        // eraser_draw_view, lasso_draw_view, eraser_guide_view, lasso_guide_view. In a layout
        // lacking both card_layout and lasso_guide_view, the block stops at card_layout and the
        // message names only that id. A view found under one of these ids but of another class
        // fails its typed assignment with ClassCastException.
        missingId: {
            id = R.id.eraserView;
            EraserDrawView eraserView = ViewBindings.findChildViewById(rootView, id);
            if (eraserView == null) {
                break missingId;
            }

            id = R.id.mask_view;
            View maskView = ViewBindings.findChildViewById(rootView, id);
            if (maskView == null) {
                break missingId;
            }

            id = R.id.freeHandImage;
            FreeHandImageView freeHandImage = ViewBindings.findChildViewById(rootView, id);
            if (freeHandImage == null) {
                break missingId;
            }

            id = R.id.lassoView;
            LassoDrawView lassoView = ViewBindings.findChildViewById(rootView, id);
            if (lassoView == null) {
                break missingId;
            }

            id = R.id.card_layout;
            CardLinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardLayout == null) {
                break missingId;
            }

            id = R.id.overlay_view;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            id = R.id.eraser_draw_view;
            EraserDrawView eraserDrawView = ViewBindings.findChildViewById(rootView, id);
            if (eraserDrawView == null) {
                break missingId;
            }

            id = R.id.lasso_draw_view;
            LassoDrawView lassoDrawView = ViewBindings.findChildViewById(rootView, id);
            if (lassoDrawView == null) {
                break missingId;
            }

            id = R.id.eraser_guide_view;
            ImageView eraserGuideView = ViewBindings.findChildViewById(rootView, id);
            if (eraserGuideView == null) {
                break missingId;
            }

            id = R.id.lasso_guide_view;
            ImageView lassoGuideView = ViewBindings.findChildViewById(rootView, id);
            if (lassoGuideView == null) {
                break missingId;
            }

            // rootView is stored as given, so this step cannot fail on the root's type.
            return new DrawingEditorBinding(rootView, eraserView, maskView, freeHandImage, lassoView,
                    cardLayout, overlayView, eraserDrawView, lassoDrawView, eraserGuideView, lassoGuideView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
