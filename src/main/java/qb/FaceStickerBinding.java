/*
 * Inflates or wraps the face_sticker layout and resolves each required child by id into a final
 * field, so callers reach the views without lookups. inflate() builds the view tree and hands its
 * root to bind(), which looks the views up in a fixed order and either builds the binding or
 * throws on the first id not found. The root must be a ConstraintLayout, since bind() casts it.
 */
package qb;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.faceSticker.CircleProgressBar;
import com.bratelio.sticker.moudle.maker.faceSticker.GraphicOverlay;

/**
 * Binds R.layout.face_sticker: a ConstraintLayout root and 22 required child views, looked up by
 * id.
 */
public final class FaceStickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is set once in the constructor from bind() and cannot be null,
   * because bind() throws before building the binding if any lookup fails.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView facingSwitch;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ImageView guideAnim;

  @NonNull
  public final RecyclerView styleList;

  /**
   * idleLayout, recordLayout, recordingLayout and resultLayout are separate FrameLayouts found by
   * their own ids; the binding only holds them and sets no visibility.
   */
  @NonNull
  public final FrameLayout idleLayout;

  @NonNull
  public final FrameLayout recordLayout;

  @NonNull
  public final ImageView recordStart;

  @NonNull
  public final FrameLayout recordingLayout;

  @NonNull
  public final ImageView recordIcon;

  /**
   * Found by type through the generic findChildViewById, so a view of another class under
   * record_progress fails with a ClassCastException at its assignment in bind().
   */
  @NonNull
  public final CircleProgressBar recordProgress;

  @NonNull
  public final ImageView recordStop;

  @NonNull
  public final ImageView cancelRecord;

  @NonNull
  public final FrameLayout resultLayout;

  @NonNull
  public final ImageView resultImage;

  @NonNull
  public final TextView resultLabel;

  @NonNull
  public final TextView resultTag;

  @NonNull
  public final TextView reshoot;

  @NonNull
  public final TextView done;

  @NonNull
  public final TextView toDiy;

  /**
   * Private: instances come only from bind(), which has checked every argument.
   */
  private FaceStickerBinding(@NonNull ConstraintLayout rootView, @NonNull PreviewView previewView,
      @NonNull GraphicOverlay graphicOverlay, @NonNull ImageView close,
      @NonNull ImageView facingSwitch, @NonNull TextView hint, @NonNull ImageView guideAnim,
      @NonNull RecyclerView styleList, @NonNull FrameLayout idleLayout,
      @NonNull FrameLayout recordLayout, @NonNull ImageView recordStart,
      @NonNull FrameLayout recordingLayout, @NonNull ImageView recordIcon,
      @NonNull CircleProgressBar recordProgress, @NonNull ImageView recordStop,
      @NonNull ImageView cancelRecord, @NonNull FrameLayout resultLayout,
      @NonNull ImageView resultImage, @NonNull TextView resultLabel, @NonNull TextView resultTag,
      @NonNull TextView reshoot, @NonNull TextView done, @NonNull TextView toDiy) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.graphicOverlay = graphicOverlay;
    this.close = close;
    this.facingSwitch = facingSwitch;
    this.hint = hint;
    this.guideAnim = guideAnim;
    this.styleList = styleList;
    this.idleLayout = idleLayout;
    this.recordLayout = recordLayout;
    this.recordStart = recordStart;
    this.recordingLayout = recordingLayout;
    this.recordIcon = recordIcon;
    this.recordProgress = recordProgress;
    this.recordStop = recordStop;
    this.cancelRecord = cancelRecord;
    this.resultLayout = resultLayout;
    this.resultImage = resultImage;
    this.resultLabel = resultLabel;
    this.resultTag = resultTag;
    this.reshoot = reshoot;
    this.done = done;
    this.toDiy = toDiy;
  }

  /**
   * Returns the same root that was passed to bind(), cast to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceStickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaceStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params but attachToRoot stays false, so inflate returns the
    // layout's own root rather than the parent; the root is then added by hand when asked.
    View root = inflater.inflate(R.layout.face_sticker, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceStickerBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // A labeled block: each failed lookup breaks out with id still holding the id just tried, and
    // only a full pass reaches the return.
    missingId: {
      // Lookups run in the same order as the constructor parameters, so the reported id is the
      // first absent one in that order.
      id = R.id.preview_view;
      // findChildViewById searches the root's descendants, and the result's type is inferred from
      // the local, so no cast is written.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.facing_switch;
      ImageView facingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (facingSwitch == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.guide_anim;
      ImageView guideAnim = ViewBindings.findChildViewById(rootView, id);
      if (guideAnim == null) {
        break missingId;
      }

      id = R.id.style_list;
      RecyclerView styleList = ViewBindings.findChildViewById(rootView, id);
      if (styleList == null) {
        break missingId;
      }

      id = R.id.idle_layout;
      FrameLayout idleLayout = ViewBindings.findChildViewById(rootView, id);
      if (idleLayout == null) {
        break missingId;
      }

      id = R.id.record_layout;
      FrameLayout recordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = R.id.record_start;
      ImageView recordStart = ViewBindings.findChildViewById(rootView, id);
      if (recordStart == null) {
        break missingId;
      }

      id = R.id.recording_layout;
      FrameLayout recordingLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingLayout == null) {
        break missingId;
      }

      id = R.id.record_icon;
      ImageView recordIcon = ViewBindings.findChildViewById(rootView, id);
      if (recordIcon == null) {
        break missingId;
      }

      id = R.id.record_progress;
      CircleProgressBar recordProgress = ViewBindings.findChildViewById(rootView, id);
      if (recordProgress == null) {
        break missingId;
      }

      id = R.id.record_stop;
      ImageView recordStop = ViewBindings.findChildViewById(rootView, id);
      if (recordStop == null) {
        break missingId;
      }

      id = R.id.cancel_record;
      ImageView cancelRecord = ViewBindings.findChildViewById(rootView, id);
      if (cancelRecord == null) {
        break missingId;
      }

      id = R.id.result_layout;
      FrameLayout resultLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultLayout == null) {
        break missingId;
      }

      id = R.id.result_image;
      ImageView resultImage = ViewBindings.findChildViewById(rootView, id);
      if (resultImage == null) {
        break missingId;
      }

      id = R.id.result_label;
      TextView resultLabel = ViewBindings.findChildViewById(rootView, id);
      if (resultLabel == null) {
        break missingId;
      }

      id = R.id.result_tag;
      TextView resultTag = ViewBindings.findChildViewById(rootView, id);
      if (resultTag == null) {
        break missingId;
      }

      id = R.id.reshoot;
      TextView reshoot = ViewBindings.findChildViewById(rootView, id);
      if (reshoot == null) {
        break missingId;
      }

      id = R.id.done;
      TextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.to_diy;
      TextView toDiy = ViewBindings.findChildViewById(rootView, id);
      if (toDiy == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; a different root type throws
      // ClassCastException instead of the missing-view error.
      return new FaceStickerBinding((ConstraintLayout) rootView, previewView, graphicOverlay,
          close, facingSwitch, hint, guideAnim, styleList, idleLayout, recordLayout, recordStart,
          recordingLayout, recordIcon, recordProgress, recordStop, cancelRecord, resultLayout,
          resultImage, resultLabel, resultTag, reshoot, done, toDiy);
    }
    // Turns the int id into its full resource name, in the form package:id/record_stop, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break leaves the labeled block, since a full pass returns inside it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
