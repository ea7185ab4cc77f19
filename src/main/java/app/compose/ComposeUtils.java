/*
 * Installs Compose content as an activity's content view, reusing a ComposeView already placed
 * first in the content frame. On reuse, only the parent composition context and content are
 * replaced. Otherwise a new ComposeView is built, the decor view gets lifecycle, view-model-store
 * and saved-state owners, and the view is set as content with wrap-content layout params.
 */
package app.compose;

import androidx.compose.runtime.CompositionContext;

import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import kotlin.jvm.functions.Function2;

public abstract class ComposeUtils {
    private static final ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public static final void setComposeContent(ComponentActivity componentActivity, CompositionContext compositionContext, Function2 function2) {
        ComposeView composeView;
        // Only the first child of the content frame is checked, so a ComposeView at another index
        // or nested deeper is not reused.
        View childAt = ((ViewGroup) componentActivity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        if (childAt instanceof ComposeView) {
            composeView = (ComposeView) childAt;
        } else {
            composeView = null;
        }
        if (composeView != null) {
            composeView.setParentCompositionContext(compositionContext);
            composeView.setContent(function2);
            return;
        }
        ComposeView newComposeView = new ComposeView(componentActivity);
        newComposeView.setParentCompositionContext(compositionContext);
        newComposeView.setContent(function2);
        // The owners are attached to the decor view before setContentView, so they are already
        // present when the new ComposeView is attached.
        initViewTreeOwners(componentActivity);
        componentActivity.setContentView(newComposeView, LAYOUT_PARAMS);
    }

    // Bit 0 of the mask makes the composition context default to null.
    public static void setComposeContent$default(ComponentActivity componentActivity, CompositionContext compositionContext, Function2 function2, int mask, Object marker) {
        // The marker argument is ignored.
        setComposeContent(componentActivity, (mask & 1) != 0 ? null : compositionContext, function2);
    }

    /**
     * Each owner is set only when none is present, so owners already on the decor view are kept.
     */
    private static final void initViewTreeOwners(ComponentActivity componentActivity) {
        View decorView = componentActivity.getWindow().getDecorView();
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            ViewTreeLifecycleOwner.set(decorView, componentActivity);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            ViewTreeViewModelStoreOwner.set(decorView, componentActivity);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            ViewTreeSavedStateRegistryOwner.set(decorView, componentActivity);
        }
    }
}
