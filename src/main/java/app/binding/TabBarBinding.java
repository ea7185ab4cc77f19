/*
 * Binds the tab_bar layout, a LinearLayout root holding six HorizontalScrollViews and six
 * TextViews in two groups: first, second and third scrolls with their labels, and numbered cells
 * with their words. inflate creates the layout and calls bind. bind looks up all twelve ids in
 * declaration order and returns a binding only if every one is found. A missing id stops bind with
 * a NullPointerException whose message carries that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalScrollView firstScroll;

  @NonNull
  public final HorizontalScrollView secondScroll;

  @NonNull
  public final HorizontalScrollView thirdScroll;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final HorizontalScrollView cell1;

  @NonNull
  public final TextView word1;

  @NonNull
  public final HorizontalScrollView cell2;

  @NonNull
  public final TextView word2;

  @NonNull
  public final HorizontalScrollView cell3;

  @NonNull
  public final TextView word3;

  /**
   * Twelve parameters alternate among just two types, so the call in bind must list them in this
   * exact order. Swapping two of one type, such as cell1 and cell2, would compile and mislabel the
   * fields.
   */
  private TabBarBinding(@NonNull final LinearLayout rootView,
      @NonNull final HorizontalScrollView firstScroll,
      @NonNull final HorizontalScrollView secondScroll,
      @NonNull final HorizontalScrollView thirdScroll, @NonNull final TextView firstLabel,
      @NonNull final TextView secondLabel, @NonNull final TextView thirdLabel, @NonNull final HorizontalScrollView cell1, @NonNull final TextView word1, @NonNull final HorizontalScrollView cell2, @NonNull final TextView word2, @NonNull final HorizontalScrollView cell3, @NonNull final TextView word3) {
    this.rootView = rootView;
    this.firstScroll = firstScroll;
    this.secondScroll = secondScroll;
    this.thirdScroll = thirdScroll;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.cell1 = cell1;
    this.word1 = word1;
    this.cell2 = cell2;
    this.word2 = word2;
    this.cell3 = cell3;
    this.word3 = word3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabBarBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // With attach false the returned view is the tab bar root rather than parent, which is what
    // bind needs; parent still provides the layout params.
    final View root = inflater.inflate(R.layout.tab_bar, parent, false);
    if (attachToParent) {
      // attachToParent true requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabBarBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    // Lookups search the root's children and their descendants, never the root itself, and stop at
    // the first null.
    missingId: {
      id = R.id.firstScroll;
      final HorizontalScrollView firstScroll = ViewBindings.findChildViewById(rootView, id);
      if (firstScroll == null) {
        break missingId;
      }

      id = R.id.secondScroll;
      final HorizontalScrollView secondScroll = ViewBindings.findChildViewById(rootView, id);
      if (secondScroll == null) {
        break missingId;
      }

      id = R.id.thirdScroll;
      final HorizontalScrollView thirdScroll = ViewBindings.findChildViewById(rootView, id);
      if (thirdScroll == null) {
        break missingId;
      }

      // All three scroll views are checked before any label, so a layout missing both secondScroll
      // and firstLabel reports secondScroll.
      id = R.id.firstLabel;
      final TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.secondLabel;
      final TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.thirdLabel;
      final TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      // The cellN and wordN views are looked up separately by id; nothing here checks that a word
      // sits inside its cell.
      id = R.id.cell1;
      final HorizontalScrollView cell1 = ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }

      id = R.id.word1;
      final TextView word1 = ViewBindings.findChildViewById(rootView, id);
      if (word1 == null) {
        break missingId;
      }

      id = R.id.cell2;
      final HorizontalScrollView cell2 = ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }

      id = R.id.word2;
      final TextView word2 = ViewBindings.findChildViewById(rootView, id);
      if (word2 == null) {
        break missingId;
      }

      id = R.id.cell3;
      final HorizontalScrollView cell3 = ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }

      id = R.id.word3;
      final TextView word3 = ViewBindings.findChildViewById(rootView, id);
      if (word3 == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException after all
      // twelve lookups pass.
      return new TabBarBinding((LinearLayout) rootView, firstScroll, secondScroll, thirdScroll,
          firstLabel, secondLabel, thirdLabel, cell1, word1, cell2, word2, cell3, word3);
    }
    // id is whichever assignment ran last, for example R.id.word3 when only that view is absent,
    // after eleven successful lookups.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
