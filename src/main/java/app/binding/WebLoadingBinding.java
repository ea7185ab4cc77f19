/*
 * Gives typed access to a ConstraintLayout layout containing two WebViews, two FrameLayout
 * containers, two LoadingViews and an overlay view. inflate creates the hierarchy and passes its
 * root to bind. bind looks up seven children in order, casts the root once, and uses that same
 * object for both the root and the container field. Any missing child stops bind with a
 * NullPointerException naming its ID, so a partial binding is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * The root and the container field always refer to the same ConstraintLayout, since bind passes
 * the one cast root for both.
 */
public final class WebLoadingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final WebView webView;

    @NonNull
    public final FrameLayout webContainer;

    @NonNull
    public final LoadingView webLoading;

    @NonNull
    public final FrameLayout nativeContainer;

    @NonNull
    public final LoadingView nativeLoading;

    @NonNull
    public final View overlay;

    /**
     * This is the same object that getRoot returns, not a separate child; changes made through
     * either reference affect the one view.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final WebView animWebview;

    /**
     * Both root and container receive the same argument from bind; the other arguments are stored
     * as given.
     */
    private WebLoadingBinding(@NonNull ConstraintLayout root,
                              @NonNull WebView webView,
                              @NonNull FrameLayout webContainer,
                              @NonNull LoadingView webLoading,
                              @NonNull FrameLayout nativeContainer,
                              @NonNull LoadingView nativeLoading,
                              @NonNull View overlay,
                              @NonNull ConstraintLayout container, @NonNull WebView animWebview) {
        this.root = root;
        this.webView = webView;
        this.webContainer = webContainer;
        this.webLoading = webLoading;
        this.nativeContainer = nativeContainer;
        this.nativeLoading = nativeLoading;
        this.overlay = overlay;
        this.container = container;
        this.animWebview = animWebview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static WebLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // Inflating without attachment makes inflate return the new root; addView attaches it
        // afterwards and needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(2131558700, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static WebLoadingBinding bind(@NonNull View rootView) {
        // Lookups search only the root's descendants. Each miss is reported through
        // getResourceName, which itself throws Resources.NotFoundException for an ID unknown to
        // these resources.
        WebView webView = ViewBindings.findChildViewById(rootView, 2131361991);
        if (webView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361991)));
        }
        FrameLayout webContainer = ViewBindings.findChildViewById(rootView, 2131362286);
        if (webContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362286)));
        }
        LoadingView webLoading = ViewBindings.findChildViewById(rootView, 2131362287);
        if (webLoading == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362287)));
        }
        FrameLayout nativeContainer = ViewBindings.findChildViewById(rootView, 2131362827);
        if (nativeContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362827)));
        }
        LoadingView nativeLoading = ViewBindings.findChildViewById(rootView, 2131362832);
        if (nativeLoading == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362832)));
        }
        View overlay = ViewBindings.findChildViewById(rootView, 2131362871);
        if (overlay == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362871)));
        }
        // The cast comes before the last lookup. A root that is not a ConstraintLayout therefore
        // throws ClassCastException before animWebview is checked, so if animWebview is also
        // missing, the cast error is the one raised.
        ConstraintLayout container = (ConstraintLayout) rootView;
        // Referenced through R rather than as a literal; the lookup still skips the root and
        // searches only its descendants.
        WebView animWebview = ViewBindings.findChildViewById(rootView, R.id.anim_webview);
        if (animWebview == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.anim_webview)));
        }
        // container is passed twice, once as the root and once for the container field.
        return new WebLoadingBinding(container, webView, webContainer, webLoading, nativeContainer,
                nativeLoading, overlay, container, animWebview);
    }
}
