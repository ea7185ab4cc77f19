/*
 * Binds an already inflated row that holds an icon, a row container, a history container and a
 * clear-history button. bind is the only factory, so the caller inflates the layout elsewhere and
 * passes its root. The four children are looked up in a fixed order, and the first one missing
 * aborts with its resource name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

public final class IconRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Taken from R.id.row_icon in bind.
     */
    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout row;

    /**
     * Both this container and clearHistory are required; a layout without them makes bind throw
     * even if the icon and row are present.
     */
    @NonNull
    public final LinearLayout historyContainer;

    @NonNull
    public final ImageView clearHistory;

    private IconRowBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView icon,
            @NonNull final LinearLayout row, @NonNull final LinearLayout historyContainer, @NonNull final ImageView clearHistory) {
        this.rootView = rootView;
        this.icon = icon;
        this.row = row;
        this.historyContainer = historyContainer;
        this.clearHistory = clearHistory;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconRowBinding bind(@NonNull final View rootView) {
        int id;
        missingId: {
            // id is overwritten before each lookup, so when one fails it still holds that lookup's
            // id for the error message below.
            id = R.id.row_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.row;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = R.id.history_container;
            LinearLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
            if (historyContainer == null) {
                break missingId;
            }

            id = R.id.clear_history;
            ImageView clearHistory = ViewBindings.findChildViewById(rootView, id);
            if (clearHistory == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all four children are found.
            return new IconRowBinding((LinearLayout) rootView, icon, row, historyContainer, clearHistory);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
