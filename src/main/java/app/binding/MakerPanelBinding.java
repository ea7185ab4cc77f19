/*
 * Binds a large FrameLayout-rooted layout and exposes its children as public final fields. inflate
 * creates the tree, optionally attaches it and passes it to bind. bind looks up each child by id
 * in a fixed order, throws naming the first id it cannot find, and otherwise hands every view to
 * the private constructor. frameF is the root itself rather than a looked-up child. A binding is
 * either returned with every view found and stored, or not returned at all.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.ToolDerivativeView;
import com.bratelio.sticker.moudle.maker.photo.StyleEditText;

/**
 * Implements ViewBinding so generic code can reach the tree through getRoot without knowing the
 * field list.
 */
public final class MakerPanelBinding implements ViewBinding {
  /**
   * Held privately and reached through getRoot; bind stores the same object in frameF.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * First child bind searches for; if the layout lacks container_linear, no other lookup runs.
   */
  @NonNull
  public final LinearLayout containerLinear;

  /**
   * Must be a ConstraintLayout or subclass; constraintSecond and constraintBottom follow the same
   * rule under their own ids.
   */
  @NonNull
  public final ConstraintLayout constraintTop;

  @NonNull
  public final ImageView imageIcon;

  /**
   * Found under frame_top; each FrameLayout field is bound to its own id, except frameF.
   */
  @NonNull
  public final FrameLayout frameTop;

  /**
   * Its type comes from a UI kit library; bind casts the found view to LoadingView, so
   * loading_view must hold that class or a subclass.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FrameLayout frameSecond;

  /**
   * Declared as androidx CardView; a MaterialCardView would also pass the cast, since it extends
   * CardView.
   */
  @NonNull
  public final CardView cardFirst;

  @NonNull
  public final LinearLayout linearSecond;

  @NonNull
  public final ConstraintLayout constraintSecond;

  @NonNull
  public final FrameLayout frameThird;

  @NonNull
  public final ImageView imageSecond;

  /**
   * titleText, subtitleText, labelText and captionText are looked up in this order; with
   * label_text and caption_text both absent, label_text is the one reported.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final CardView cardSecond;

  /**
   * The four divider fields are typed plain View, so bind applies no narrowing and any view class
   * under those ids is accepted.
   */
  @NonNull
  public final View dividerA;

  @NonNull
  public final View dividerB;

  @NonNull
  public final View dividerC;

  @NonNull
  public final View dividerD;

  /**
   * iconE to iconH are searched after the four frames, not right after iconD, which only matters
   * for which missing id gets reported.
   */
  @NonNull
  public final ImageView iconA;

  @NonNull
  public final ImageView iconB;

  @NonNull
  public final ImageView iconC;

  @NonNull
  public final ImageView iconD;

  /**
   * frameA to frameD must be FrameLayout instances found by id below the root, unlike frameF.
   */
  @NonNull
  public final FrameLayout frameA;

  @NonNull
  public final FrameLayout frameB;

  @NonNull
  public final FrameLayout frameC;

  @NonNull
  public final FrameLayout frameD;

  @NonNull
  public final ImageView iconE;

  @NonNull
  public final ImageView iconF;

  @NonNull
  public final ImageView iconG;

  @NonNull
  public final ImageView iconH;

  /**
   * Searched after iconH and before card_third, so with both missing, header_text is the one named
   * in the error.
   */
  @NonNull
  public final TextView headerText;

  @NonNull
  public final CardView cardThird;

  @NonNull
  public final ImageView iconI;

  /**
   * photoA to photoF must each be a SimpleDraweeView; photo_a is also used by ImagePreviewBinding,
   * but each binding searches only the root it is given.
   */
  @NonNull
  public final SimpleDraweeView photoA;

  @NonNull
  public final SimpleDraweeView photoB;

  @NonNull
  public final SimpleDraweeView photoC;

  @NonNull
  public final SimpleDraweeView photoD;

  @NonNull
  public final SimpleDraweeView photoE;

  @NonNull
  public final FrameLayout frameE;

  @NonNull
  public final ImageView iconJ;

  /**
   * Looked up between iconJ and iconK; like the other cards it only needs to be a CardView or
   * subclass.
   */
  @NonNull
  public final CardView cardFourth;

  @NonNull
  public final ImageView iconK;

  @NonNull
  public final SimpleDraweeView photoF;

  /**
   * Unlike the other frame fields, bind sets this to the root view itself, so frameF, rootView and
   * getRoot() are one object.
   */
  @NonNull
  public final FrameLayout frameF;

  /**
   * First lookup after frameF is assigned; a missing value_text ends bind before any input field
   * is searched.
   */
  @NonNull
  public final TextView valueText;

  /**
   * The five input fields and text1 to text4 share the StyleEditText type, so each of those ids
   * must hold that class or a subclass.
   */
  @NonNull
  public final StyleEditText inputA;

  @NonNull
  public final StyleEditText inputB;

  @NonNull
  public final StyleEditText inputC;

  @NonNull
  public final StyleEditText inputD;

  @NonNull
  public final StyleEditText inputE;

  @NonNull
  public final ConstraintLayout constraintBottom;

  /**
   * Cast to ToolDerivativeView after the lookup under tool_view; a different view type there ends
   * bind with a ClassCastException rather than the missing-id message.
   */
  @NonNull
  public final ToolDerivativeView toolView;

  /**
   * linearBottomA and linearBottomB come from separate ids, checked in that order just before
   * bottom_container.
   */
  @NonNull
  public final LinearLayout linearBottomA;

  @NonNull
  public final LinearLayout linearBottomB;

  /**
   * Found under bottom_container, a descendant of the root, so it is distinct from frameF.
   */
  @NonNull
  public final FrameLayout bottomContainer;

  /**
   * Plain ImageView found under random_button; this class only stores the reference and sets no
   * listener on it.
   */
  @NonNull
  public final ImageView randomButton;

  /**
   * preview1 through memeShadow1 form the first of four sets with the same seven kinds of view;
   * sets 2 to 4 repeat the pattern with their own numbered ids.
   */
  @NonNull
  public final SimpleDraweeView preview1;

  /**
   * Typed StyleEditText while its neighbour edit1 is a TextView; the two ids differ and each is
   * cast to its own field type.
   */
  @NonNull
  public final StyleEditText text1;

  @NonNull
  public final TextView edit1;

  /**
   * Typed View like the dividers, so any view under mask1 is accepted.
   */
  @NonNull
  public final View mask1;

  /**
   * Must be a FrameLayout; bind does not check whether memeBtn1 and memeShadow1 sit inside this
   * container, only that each id exists somewhere below the root.
   */
  @NonNull
  public final FrameLayout memeContainer1;

  @NonNull
  public final ImageView memeBtn1;

  @NonNull
  public final ImageView memeShadow1;

  /**
   * Opens the second set; its ids are searched only once every view of the first set was found.
   */
  @NonNull
  public final SimpleDraweeView preview2;

  @NonNull
  public final StyleEditText text2;

  @NonNull
  public final TextView edit2;

  @NonNull
  public final View mask2;

  @NonNull
  public final FrameLayout memeContainer2;

  @NonNull
  public final ImageView memeBtn2;

  @NonNull
  public final ImageView memeShadow2;

  /**
   * Opens the third set, matching the types of sets 1 and 2 field for field.
   */
  @NonNull
  public final SimpleDraweeView preview3;

  @NonNull
  public final StyleEditText text3;

  @NonNull
  public final TextView edit3;

  @NonNull
  public final View mask3;

  @NonNull
  public final FrameLayout memeContainer3;

  @NonNull
  public final ImageView memeBtn3;

  @NonNull
  public final ImageView memeShadow3;

  /**
   * Opens the fourth and final set.
   */
  @NonNull
  public final SimpleDraweeView preview4;

  @NonNull
  public final StyleEditText text4;

  @NonNull
  public final TextView edit4;

  @NonNull
  public final View mask4;

  @NonNull
  public final FrameLayout memeContainer4;

  @NonNull
  public final ImageView memeBtn4;

  /**
   * Last field and last lookup; if meme_shadow4 is the only missing id, every earlier lookup has
   * already run before the throw.
   */
  @NonNull
  public final ImageView memeShadow4;

  /**
   * Private, so bind is the only way to get an instance; it stores the arguments with no checks
   * and relies on bind having rejected nulls. Adding a view means adding a field, a parameter, a
   * lookup in bind and an argument in bind's final call, all kept in matching positions.
   */
  private MakerPanelBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout containerLinear, @NonNull ConstraintLayout constraintTop,
      @NonNull ImageView imageIcon, @NonNull FrameLayout frameTop, @NonNull LoadingView loadingView,
      @NonNull FrameLayout frameSecond, @NonNull CardView cardFirst,
      @NonNull LinearLayout linearSecond, @NonNull ConstraintLayout constraintSecond,
      @NonNull FrameLayout frameThird, @NonNull ImageView imageSecond,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView labelText,
      @NonNull TextView captionText, @NonNull CardView cardSecond, @NonNull View dividerA,
      @NonNull View dividerB, @NonNull View dividerC, @NonNull View dividerD,
      @NonNull ImageView iconA, @NonNull ImageView iconB, @NonNull ImageView iconC,
      @NonNull ImageView iconD, @NonNull FrameLayout frameA, @NonNull FrameLayout frameB,
      @NonNull FrameLayout frameC, @NonNull FrameLayout frameD, @NonNull ImageView iconE,
      @NonNull ImageView iconF, @NonNull ImageView iconG, @NonNull ImageView iconH,
      @NonNull TextView headerText, @NonNull CardView cardThird, @NonNull ImageView iconI,
      @NonNull SimpleDraweeView photoA, @NonNull SimpleDraweeView photoB,
      @NonNull SimpleDraweeView photoC, @NonNull SimpleDraweeView photoD,
      @NonNull SimpleDraweeView photoE, @NonNull FrameLayout frameE, @NonNull ImageView iconJ,
      @NonNull CardView cardFourth, @NonNull ImageView iconK, @NonNull SimpleDraweeView photoF,
      @NonNull FrameLayout frameF, @NonNull TextView valueText, @NonNull StyleEditText inputA,
      @NonNull StyleEditText inputB, @NonNull StyleEditText inputC, @NonNull StyleEditText inputD,
      @NonNull StyleEditText inputE, @NonNull ConstraintLayout constraintBottom,
      @NonNull ToolDerivativeView toolView, @NonNull LinearLayout linearBottomA,
      @NonNull LinearLayout linearBottomB, @NonNull FrameLayout bottomContainer, @NonNull ImageView randomButton, @NonNull SimpleDraweeView preview1, @NonNull StyleEditText text1, @NonNull TextView edit1, @NonNull View mask1, @NonNull FrameLayout memeContainer1, @NonNull ImageView memeBtn1, @NonNull ImageView memeShadow1, @NonNull SimpleDraweeView preview2, @NonNull StyleEditText text2, @NonNull TextView edit2, @NonNull View mask2, @NonNull FrameLayout memeContainer2, @NonNull ImageView memeBtn2, @NonNull ImageView memeShadow2, @NonNull SimpleDraweeView preview3, @NonNull StyleEditText text3, @NonNull TextView edit3, @NonNull View mask3, @NonNull FrameLayout memeContainer3, @NonNull ImageView memeBtn3, @NonNull ImageView memeShadow3, @NonNull SimpleDraweeView preview4, @NonNull StyleEditText text4, @NonNull TextView edit4, @NonNull View mask4, @NonNull FrameLayout memeContainer4, @NonNull ImageView memeBtn4, @NonNull ImageView memeShadow4) {
    this.rootView = rootView;
    this.containerLinear = containerLinear;
    this.constraintTop = constraintTop;
    this.imageIcon = imageIcon;
    this.frameTop = frameTop;
    this.loadingView = loadingView;
    this.frameSecond = frameSecond;
    this.cardFirst = cardFirst;
    this.linearSecond = linearSecond;
    this.constraintSecond = constraintSecond;
    this.frameThird = frameThird;
    this.imageSecond = imageSecond;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.labelText = labelText;
    this.captionText = captionText;
    this.cardSecond = cardSecond;
    this.dividerA = dividerA;
    this.dividerB = dividerB;
    this.dividerC = dividerC;
    this.dividerD = dividerD;
    this.iconA = iconA;
    this.iconB = iconB;
    this.iconC = iconC;
    this.iconD = iconD;
    this.frameA = frameA;
    this.frameB = frameB;
    this.frameC = frameC;
    this.frameD = frameD;
    this.iconE = iconE;
    this.iconF = iconF;
    this.iconG = iconG;
    this.iconH = iconH;
    this.headerText = headerText;
    this.cardThird = cardThird;
    this.iconI = iconI;
    this.photoA = photoA;
    this.photoB = photoB;
    this.photoC = photoC;
    this.photoD = photoD;
    this.photoE = photoE;
    this.frameE = frameE;
    this.iconJ = iconJ;
    this.cardFourth = cardFourth;
    this.iconK = iconK;
    this.photoF = photoF;
    this.frameF = frameF;
    this.valueText = valueText;
    this.inputA = inputA;
    this.inputB = inputB;
    this.inputC = inputC;
    this.inputD = inputD;
    this.inputE = inputE;
    this.constraintBottom = constraintBottom;
    this.toolView = toolView;
    this.linearBottomA = linearBottomA;
    this.linearBottomB = linearBottomB;
    this.bottomContainer = bottomContainer;
    this.randomButton = randomButton;
    this.preview1 = preview1;
    this.text1 = text1;
    this.edit1 = edit1;
    this.mask1 = mask1;
    this.memeContainer1 = memeContainer1;
    this.memeBtn1 = memeBtn1;
    this.memeShadow1 = memeShadow1;
    this.preview2 = preview2;
    this.text2 = text2;
    this.edit2 = edit2;
    this.mask2 = mask2;
    this.memeContainer2 = memeContainer2;
    this.memeBtn2 = memeBtn2;
    this.memeShadow2 = memeShadow2;
    this.preview3 = preview3;
    this.text3 = text3;
    this.edit3 = edit3;
    this.mask3 = mask3;
    this.memeContainer3 = memeContainer3;
    this.memeBtn3 = memeBtn3;
    this.memeShadow3 = memeShadow3;
    this.preview4 = preview4;
    this.text4 = text4;
    this.edit4 = edit4;
    this.mask4 = mask4;
    this.memeContainer4 = memeContainer4;
    this.memeBtn4 = memeBtn4;
    this.memeShadow4 = memeShadow4;
  }

  /**
   * Returns the FrameLayout passed to bind; after inflate with attachToParent false it has no
   * parent yet and the caller must add it to a container.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MakerPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so the root gets layout params from it; if
    // attachToParent is true, parent must be non-null because addView is then called on it.
    View root = inflater.inflate(2131558618, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Takes any view, but the final cast needs the root to be a FrameLayout, and that is checked
   * only after every lookup succeeds.
   */
  @NonNull
  public static MakerPanelBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break straight to the throw; id is updated before
    // every search, so it names the view that just came back null.
    missingId: {
      id = R.id.container_linear;
      // findChildViewById searches the root's children and their subtrees, not the root itself; if
      // two descendants share an id, the first match in traversal order is used.
      LinearLayout containerLinear = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerLinear == null) {
        break missingId;
      }

      id = R.id.constraint_top;
      ConstraintLayout constraintTop = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintTop == null) {
        break missingId;
      }

      id = R.id.image_icon;
      ImageView imageIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.frame_top;
      FrameLayout frameTop = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = (LoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.frame_second;
      FrameLayout frameSecond = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameSecond == null) {
        break missingId;
      }

      id = R.id.card_first;
      CardView cardFirst = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardFirst == null) {
        break missingId;
      }

      id = R.id.linear_second;
      LinearLayout linearSecond = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearSecond == null) {
        break missingId;
      }

      id = R.id.constraint_second;
      ConstraintLayout constraintSecond = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintSecond == null) {
        break missingId;
      }

      id = R.id.frame_third;
      FrameLayout frameThird = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameThird == null) {
        break missingId;
      }

      id = R.id.image_second;
      ImageView imageSecond = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.card_second;
      CardView cardSecond = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardSecond == null) {
        break missingId;
      }

      id = R.id.divider_a;
      // Example: if divider_c is absent, dividerA and dividerB are found, id becomes divider_c,
      // the null check breaks, and the message ends with divider_c's resource name.
      View dividerA = ViewBindings.findChildViewById(rootView, id);
      if (dividerA == null) {
        break missingId;
      }

      id = R.id.divider_b;
      View dividerB = ViewBindings.findChildViewById(rootView, id);
      if (dividerB == null) {
        break missingId;
      }

      id = R.id.divider_c;
      View dividerC = ViewBindings.findChildViewById(rootView, id);
      if (dividerC == null) {
        break missingId;
      }

      id = R.id.divider_d;
      View dividerD = ViewBindings.findChildViewById(rootView, id);
      if (dividerD == null) {
        break missingId;
      }

      id = R.id.icon_a;
      ImageView iconA = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconA == null) {
        break missingId;
      }

      id = R.id.icon_b;
      ImageView iconB = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconB == null) {
        break missingId;
      }

      id = R.id.icon_c;
      ImageView iconC = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconC == null) {
        break missingId;
      }

      id = R.id.icon_d;
      ImageView iconD = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconD == null) {
        break missingId;
      }

      // Reordering these lookups changes nothing about a successful bind; it only changes which id
      // is named when several are missing.
      id = R.id.frame_a;
      FrameLayout frameA = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameA == null) {
        break missingId;
      }

      id = R.id.frame_b;
      FrameLayout frameB = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameB == null) {
        break missingId;
      }

      id = R.id.frame_c;
      FrameLayout frameC = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameC == null) {
        break missingId;
      }

      id = R.id.frame_d;
      FrameLayout frameD = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameD == null) {
        break missingId;
      }

      id = R.id.icon_e;
      ImageView iconE = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconE == null) {
        break missingId;
      }

      id = R.id.icon_f;
      ImageView iconF = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconF == null) {
        break missingId;
      }

      id = R.id.icon_g;
      ImageView iconG = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconG == null) {
        break missingId;
      }

      id = R.id.icon_h;
      ImageView iconH = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconH == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.card_third;
      CardView cardThird = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardThird == null) {
        break missingId;
      }

      id = R.id.icon_i;
      ImageView iconI = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconI == null) {
        break missingId;
      }

      // photo_a is resolved in this layout's tree; the same id in ImagePreviewBinding binds a view
      // under whatever root that class is given.
      id = R.id.photo_a;
      SimpleDraweeView photoA = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoA == null) {
        break missingId;
      }

      id = R.id.photo_b;
      SimpleDraweeView photoB = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoB == null) {
        break missingId;
      }

      id = R.id.photo_c;
      SimpleDraweeView photoC = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoC == null) {
        break missingId;
      }

      id = R.id.photo_d;
      SimpleDraweeView photoD = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoD == null) {
        break missingId;
      }

      id = R.id.photo_e;
      SimpleDraweeView photoE = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoE == null) {
        break missingId;
      }

      id = R.id.frame_e;
      FrameLayout frameE = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameE == null) {
        break missingId;
      }

      id = R.id.icon_j;
      ImageView iconJ = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconJ == null) {
        break missingId;
      }

      id = R.id.card_fourth;
      CardView cardFourth = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardFourth == null) {
        break missingId;
      }

      id = R.id.icon_k;
      ImageView iconK = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconK == null) {
        break missingId;
      }

      // photo_f is the last view found before frameF is taken from the root without any lookup.
      id = R.id.photo_f;
      SimpleDraweeView photoF = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (photoF == null) {
        break missingId;
      }

      // frameF is the root view itself, not a child looked up by id
      FrameLayout frameF = (FrameLayout) rootView;

      id = R.id.value_text;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.input_a;
      StyleEditText inputA = (StyleEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputA == null) {
        break missingId;
      }

      id = R.id.input_b;
      StyleEditText inputB = (StyleEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputB == null) {
        break missingId;
      }

      id = R.id.input_c;
      StyleEditText inputC = (StyleEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputC == null) {
        break missingId;
      }

      id = R.id.input_d;
      StyleEditText inputD = (StyleEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputD == null) {
        break missingId;
      }

      id = R.id.input_e;
      StyleEditText inputE = (StyleEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputE == null) {
        break missingId;
      }

      // constraint_bottom is searched anywhere below the root, so bind needs only that it exists,
      // not where it sits in the tree.
      id = R.id.constraint_bottom;
      ConstraintLayout constraintBottom = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintBottom == null) {
        break missingId;
      }

      id = R.id.tool_view;
      ToolDerivativeView toolView = (ToolDerivativeView) ViewBindings.findChildViewById(rootView, id);
      if (toolView == null) {
        break missingId;
      }

      id = R.id.linear_bottom_a;
      LinearLayout linearBottomA = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearBottomA == null) {
        break missingId;
      }

      id = R.id.linear_bottom_b;
      LinearLayout linearBottomB = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearBottomB == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      // No cast is written from here on; the type parameter of findChildViewById is inferred from
      // the variable and the compiler inserts the check, so a wrong view type still throws
      // ClassCastException.
      FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.random_button;
      ImageView randomButton = ViewBindings.findChildViewById(rootView, id);
      if (randomButton == null) {
        break missingId;
      }

      // Each of the four sets is searched completely, preview, text, edit, mask, container,
      // button, shadow, before the next set starts.
      id = R.id.preview1;
      SimpleDraweeView preview1 = ViewBindings.findChildViewById(rootView, id);
      if (preview1 == null) {
        break missingId;
      }

      id = R.id.text1;
      StyleEditText text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.edit1;
      TextView edit1 = ViewBindings.findChildViewById(rootView, id);
      if (edit1 == null) {
        break missingId;
      }

      id = R.id.mask1;
      View mask1 = ViewBindings.findChildViewById(rootView, id);
      if (mask1 == null) {
        break missingId;
      }

      id = R.id.meme_container1;
      FrameLayout memeContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (memeContainer1 == null) {
        break missingId;
      }

      id = R.id.meme_btn1;
      ImageView memeBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (memeBtn1 == null) {
        break missingId;
      }

      id = R.id.meme_shadow1;
      ImageView memeShadow1 = ViewBindings.findChildViewById(rootView, id);
      if (memeShadow1 == null) {
        break missingId;
      }

      id = R.id.preview2;
      SimpleDraweeView preview2 = ViewBindings.findChildViewById(rootView, id);
      if (preview2 == null) {
        break missingId;
      }

      id = R.id.text2;
      StyleEditText text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.edit2;
      TextView edit2 = ViewBindings.findChildViewById(rootView, id);
      if (edit2 == null) {
        break missingId;
      }

      id = R.id.mask2;
      View mask2 = ViewBindings.findChildViewById(rootView, id);
      if (mask2 == null) {
        break missingId;
      }

      id = R.id.meme_container2;
      FrameLayout memeContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (memeContainer2 == null) {
        break missingId;
      }

      id = R.id.meme_btn2;
      ImageView memeBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (memeBtn2 == null) {
        break missingId;
      }

      id = R.id.meme_shadow2;
      ImageView memeShadow2 = ViewBindings.findChildViewById(rootView, id);
      if (memeShadow2 == null) {
        break missingId;
      }

      id = R.id.preview3;
      SimpleDraweeView preview3 = ViewBindings.findChildViewById(rootView, id);
      if (preview3 == null) {
        break missingId;
      }

      id = R.id.text3;
      StyleEditText text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.edit3;
      TextView edit3 = ViewBindings.findChildViewById(rootView, id);
      if (edit3 == null) {
        break missingId;
      }

      id = R.id.mask3;
      View mask3 = ViewBindings.findChildViewById(rootView, id);
      if (mask3 == null) {
        break missingId;
      }

      id = R.id.meme_container3;
      FrameLayout memeContainer3 = ViewBindings.findChildViewById(rootView, id);
      if (memeContainer3 == null) {
        break missingId;
      }

      id = R.id.meme_btn3;
      ImageView memeBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (memeBtn3 == null) {
        break missingId;
      }

      id = R.id.meme_shadow3;
      ImageView memeShadow3 = ViewBindings.findChildViewById(rootView, id);
      if (memeShadow3 == null) {
        break missingId;
      }

      id = R.id.preview4;
      SimpleDraweeView preview4 = ViewBindings.findChildViewById(rootView, id);
      if (preview4 == null) {
        break missingId;
      }

      id = R.id.text4;
      StyleEditText text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.edit4;
      TextView edit4 = ViewBindings.findChildViewById(rootView, id);
      if (edit4 == null) {
        break missingId;
      }

      id = R.id.mask4;
      View mask4 = ViewBindings.findChildViewById(rootView, id);
      if (mask4 == null) {
        break missingId;
      }

      id = R.id.meme_container4;
      FrameLayout memeContainer4 = ViewBindings.findChildViewById(rootView, id);
      if (memeContainer4 == null) {
        break missingId;
      }

      id = R.id.meme_btn4;
      ImageView memeBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (memeBtn4 == null) {
        break missingId;
      }

      // Passing this check means every required child was found and the constructor can be called.
      id = R.id.meme_shadow4;
      ImageView memeShadow4 = ViewBindings.findChildViewById(rootView, id);
      if (memeShadow4 == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly; neighbouring
      // parameters often share a type, so a swapped pair would compile yet store each view in the
      // other's field. The root cast also happens here, after all lookups.
      return new MakerPanelBinding((FrameLayout) rootView, containerLinear, constraintTop,
          imageIcon, frameTop, loadingView, frameSecond, cardFirst, linearSecond,
          constraintSecond, frameThird, imageSecond, titleText, subtitleText, labelText,
          captionText, cardSecond, dividerA, dividerB, dividerC, dividerD, iconA, iconB, iconC,
          iconD, frameA, frameB, frameC, frameD, iconE, iconF, iconG, iconH, headerText, cardThird,
          iconI, photoA, photoB, photoC, photoD, photoE, frameE, iconJ, cardFourth, iconK, photoF,
          frameF, valueText, inputA, inputB, inputC, inputD, inputE, constraintBottom, toolView,
          linearBottomA, linearBottomB, bottomContainer, randomButton, preview1, text1, edit1, mask1, memeContainer1, memeBtn1, memeShadow1, preview2, text2, edit2, mask2, memeContainer2, memeBtn2, memeShadow2, preview3, text3, edit3, mask3, memeContainer3, memeBtn3, memeShadow3, preview4, text4, edit4, mask4, memeContainer4, memeBtn4, memeShadow4);
    }
    // Runs only after a break; getResourceName turns the failing integer id into its full resource
    // name, so the message shows the id's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is not caught in this class, so it reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
