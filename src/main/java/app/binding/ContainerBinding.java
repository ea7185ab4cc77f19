/*
 * Binds the container layout: a FrameLayout root holding a frame, three included sub-layouts and a
 * close image. For each included part, bind finds the child view by id and passes it to that
 * part's own binding class, so those fields are binding objects rather than views. The first id
 * not found ends bind with a NullPointerException that carries its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import android.widget.ImageView;

public final class ContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final LoadingBinding header;

  @NonNull
  public final FrameCardBtnBinding body;

  @NonNull
  public final FrameCardBtnTextBinding footer;

  @NonNull
  public final ImageView closeBtn;

  private ContainerBinding(@NonNull final FrameLayout rootView, @NonNull final FrameLayout frame,
      @NonNull final LoadingBinding header, @NonNull final FrameCardBtnBinding body,
      @NonNull final FrameCardBtnTextBinding footer, @NonNull final ImageView closeBtn) {
    this.rootView = rootView;
    this.frame = frame;
    this.header = header;
    this.body = body;
    this.footer = footer;
    this.closeBtn = closeBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      // The frame field is read from R.id.searchIcon, so the layout must keep a FrameLayout under
      // that id.
      id = R.id.searchIcon;
      final FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.header;
      final View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Each nested bind runs right after its view is found. Anything it throws leaves this method
      // before the later ids are checked, and is neither caught nor renamed here.
      final LoadingBinding headerBinding = LoadingBinding.bind(header);

      id = R.id.body;
      final View body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }
      final FrameCardBtnBinding bodyBinding = FrameCardBtnBinding.bind(body);

      id = R.id.footerView;
      final View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      final FrameCardBtnTextBinding footerBinding = FrameCardBtnTextBinding.bind(footer);

      id = R.id.close_btn;
      final ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      return new ContainerBinding((FrameLayout) rootView, frame, headerBinding, bodyBinding,
          footerBinding, closeBtn);
    }
    // Only failures of this method's own lookups reach this point. id is the last one assigned,
    // for example R.id.footerView when the footer view is absent.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
