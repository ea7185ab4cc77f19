/*
 * Binds a sticker editing screen of seventeen child views under a ConstraintLayout root, among
 * them a LoadingView, a confirm button, a state button, a Guideline and a FreeHandImageContainer.
 * It has only bind, which looks up each id in declaration order. bind stops at the first id not
 * found and throws a NullPointerException naming it; otherwise it stores all views in a new
 * immutable instance. Several fields are filled from ids whose names differ from the field names,
 * so the ids in bind decide which layout views are matched, not the field names.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.widget.button.CalrolinButton;
import com.calrolin.widget.button.CalrolinStateButton;
import com.bratelio.sticker.widgets.freehand.FreeHandImageContainer;

public final class StickerEditorBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    /**
     * Filled from the id contentLayout, the same id that ListScreenBinding reads into its own
     * contentLayout field.
     */
    public final ConstraintLayout toolbarLayout;

    /**
     * Filled from the id emptyImage, so a layout view renamed to match this field's name would no
     * longer be found.
     */
    public final ImageView backgroundImage;

    public final FrameLayout canvasFrame;

    public final LoadingView loadingView;

    /**
     * Filled from the id leftPanel, which ListScreenBinding also looks up, there as a side panel.
     */
    public final FrameLayout previewFrame;

    public final ConstraintLayout controlsLayout;

    public final ImageView overlayImage;

    public final FrameLayout overlayFrame;

    public final TextView overlayText;

    public final CalrolinButton confirmButton;

    public final LinearLayout toolsRow;

    /**
     * A ConstraintLayout Guideline. It is required here like the visible views, so removing it
     * from the layout makes bind throw.
     */
    public final Guideline guideline;

    public final FreeHandImageContainer freeHandContainer;

    public final LinearLayout bottomRow;

    public final FrameLayout bottomFrame;

    public final CalrolinStateButton stateButton;

    public final ConstraintLayout footerLayout;

    private StickerEditorBinding(ConstraintLayout rootLayout, ConstraintLayout toolbarLayout,
            ImageView backgroundImage, FrameLayout canvasFrame, LoadingView loadingView,
            FrameLayout previewFrame, ConstraintLayout controlsLayout, ImageView overlayImage,
            FrameLayout overlayFrame, TextView overlayText, CalrolinButton confirmButton,
            LinearLayout toolsRow, Guideline guideline, FreeHandImageContainer freeHandContainer,
            LinearLayout bottomRow, FrameLayout bottomFrame, CalrolinStateButton stateButton,
            ConstraintLayout footerLayout) {
        // The constructor only stores references. bind, its only shown caller, passes views it has
        // already checked for null.
        this.rootLayout = rootLayout;
        this.toolbarLayout = toolbarLayout;
        this.backgroundImage = backgroundImage;
        this.canvasFrame = canvasFrame;
        this.loadingView = loadingView;
        this.previewFrame = previewFrame;
        this.controlsLayout = controlsLayout;
        this.overlayImage = overlayImage;
        this.overlayFrame = overlayFrame;
        this.overlayText = overlayText;
        this.confirmButton = confirmButton;
        this.toolsRow = toolsRow;
        this.guideline = guideline;
        this.freeHandContainer = freeHandContainer;
        this.bottomRow = bottomRow;
        this.bottomFrame = bottomFrame;
        this.stateButton = stateButton;
        this.footerLayout = footerLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static StickerEditorBinding bind(@NonNull View rootView) {
        int id;
        // One labelled block covers all seventeen lookups, and id tracks the lookup in progress.
        // After a break, id names the first view that was not found, for example controlsLayout
        // when the first five lookups succeed and the sixth fails.
        missingId: {
            id = R.id.contentLayout;
            ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = R.id.emptyImage;
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = R.id.canvasFrame;
            FrameLayout canvasFrame = ViewBindings.findChildViewById(rootView, id);
            if (canvasFrame == null) {
                break missingId;
            }

            id = R.id.loadingView;
            LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.leftPanel;
            FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
            if (previewFrame == null) {
                break missingId;
            }

            id = R.id.controlsLayout;
            ConstraintLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }

            id = R.id.overlayImage;
            ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
            if (overlayImage == null) {
                break missingId;
            }

            id = R.id.overlayFrame;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = R.id.overlayText;
            TextView overlayText = ViewBindings.findChildViewById(rootView, id);
            if (overlayText == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            CalrolinButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.toolsRow;
            LinearLayout toolsRow = ViewBindings.findChildViewById(rootView, id);
            if (toolsRow == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.freeHandContainer;
            // The lookup result is cast to FreeHandImageContainer unchecked, so a view of another
            // class under freeHandContainer throws ClassCastException here.
            FreeHandImageContainer freeHandContainer = ViewBindings.findChildViewById(rootView, id);
            if (freeHandContainer == null) {
                break missingId;
            }

            id = R.id.bottomRow;
            LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
            if (bottomRow == null) {
                break missingId;
            }

            id = R.id.bottomFrame;
            FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
            if (bottomFrame == null) {
                break missingId;
            }

            id = R.id.stateButton;
            CalrolinStateButton stateButton = ViewBindings.findChildViewById(rootView, id);
            if (stateButton == null) {
                break missingId;
            }

            id = R.id.footerLayout;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // Argument order must match the constructor parameters. Several neighbours share a
            // type, such as the four FrameLayouts, so a swap would still compile and bind the
            // wrong views.
            return new StickerEditorBinding((ConstraintLayout) rootView, toolbarLayout,
                    backgroundImage, canvasFrame, loadingView, previewFrame, controlsLayout,
                    overlayImage, overlayFrame, overlayText, confirmButton, toolsRow, guideline,
                    freeHandContainer, bottomRow, bottomFrame, stateButton, footerLayout);
        }
        // getResourceName builds the package:id/entry name for the message from the id left by the
        // failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
