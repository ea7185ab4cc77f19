/*
 * Binds an existing search panel view: a ConstraintLayout root containing back, clear and search
 * icons, two EditTexts, a RecyclerView, three ConstraintLayout sections and four FrameLayouts.
 * bind is the only way to get an instance. It resolves thirteen ids in a fixed order and passes
 * them to the private constructor, or stops at the first absent id and throws a
 * NullPointerException naming it. Every field is final and non-null, so callers can toggle or fill
 * any of these views without null checks.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchPanelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ConstraintLayout body;

    @NonNull
    public final ImageView clearButton;

    @NonNull
    public final FrameLayout emptyState;

    @NonNull
    public final FrameLayout errorView;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final FrameLayout loadingOverlay;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final EditText input;

    @NonNull
    public final FrameLayout loading;

    /**
     * Parameters follow the lookup order in bind. They include three ImageViews, two EditTexts,
     * four FrameLayouts and three ConstraintLayouts, so any reorder of same-typed arguments
     * compiles but binds the wrong view.
     */
    private SearchPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
            @NonNull ImageView clearButton, @NonNull ImageView searchIcon,
            @NonNull EditText searchInput, @NonNull FrameLayout emptyState,
            @NonNull ConstraintLayout header, @NonNull ConstraintLayout body,
            @NonNull RecyclerView list, @NonNull FrameLayout loadingOverlay,
            @NonNull FrameLayout errorView, @NonNull ConstraintLayout footer, @NonNull EditText input, @NonNull FrameLayout loading) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.clearButton = clearButton;
        this.searchIcon = searchIcon;
        this.searchInput = searchInput;
        this.emptyState = emptyState;
        this.header = header;
        this.body = body;
        this.list = list;
        this.loadingOverlay = loadingOverlay;
        this.errorView = errorView;
        this.footer = footer;
        this.input = input;
        this.loading = loading;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backButton;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.clearButton;
            ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.searchIcon;
            ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
            if (searchIcon == null) {
                break missingId;
            }

            // searchInput and input, looked up later, are separate EditTexts with their own ids,
            // and both are required.
            id = R.id.searchInput;
            EditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.emptyState;
            FrameLayout emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            // header, body and footer are filled from the headerLayout, bodyLayout and
            // footerLayout ids, not ids matching the field names.
            id = R.id.headerLayout;
            ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.bodyLayout;
            ConstraintLayout body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // loadingOverlay and loading, further down, are distinct FrameLayouts from separate
            // ids; the layout must define both.
            id = R.id.loadingOverlay;
            FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) {
                break missingId;
            }

            id = R.id.errorView;
            FrameLayout errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.footerLayout;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.input;
            EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = R.id.loading;
            FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            // The cast requires the passed view to be a ConstraintLayout and is reached only after
            // all thirteen views were found.
            return new SearchPanelBinding((ConstraintLayout) rootView, backButton, clearButton,
                    searchIcon, searchInput, emptyState, header, body, list, loadingOverlay,
                    errorView, footer, input, loading);
        }
        // For example, if only list is missing, the seven ids before it succeed, id is left at
        // list, and the message ends with the package name followed by :id/list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
