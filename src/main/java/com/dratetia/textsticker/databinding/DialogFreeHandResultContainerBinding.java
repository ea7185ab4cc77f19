/*
 * Binds the free-hand result container layout: a CoordinatorLayout root that holds one content
 * FrameLayout, found by id. inflate always ends in bind, which throws a NullPointerException
 * naming the frame's id when the frame is absent.
 */
package com.dratetia.textsticker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.dialog_free_hand_result_container: a CoordinatorLayout root and 1 required child
 * view, looked up by id.
 */
public final class DialogFreeHandResultContainerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  private DialogFreeHandResultContainerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contentFrame) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFreeHandResultContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind sees the layout's own root. With
    // attachToParent it is added to the parent afterwards, so the parent must then be given.
    View root = inflater.inflate(R.layout.dialog_free_hand_result_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFreeHandResultContainerBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id is set before the lookup, so after the break it names the missing view, here
    // R.id.contentFrame. getResourceName turns it into the text of the message.
    missingId: {
      id = R.id.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The cast needs rootView to be the layout's CoordinatorLayout root.
      return new DialogFreeHandResultContainerBinding((CoordinatorLayout) rootView, contentFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
