package app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Root of the app's activities. A subclass that wants its content to draw behind a transparent
 * status bar (or behind both system bars, in immersive mode) says so before super.onCreate.
 */
public abstract class AppActivity extends AppCompatActivity {

    private boolean transparentStatusBar;
    private boolean immersiveMode;

    /** Read in onCreate, so call it before super.onCreate. */
    protected void setTransparentStatusBar(boolean transparent) {
        this.transparentStatusBar = transparent;
    }

    /** Content behind both system bars, which are made transparent. Call before super.onCreate. */
    protected void setImmersiveMode(boolean immersive) {
        this.immersiveMode = immersive;
    }

    /** Shows or hides the action bar, when the theme has one. */
    protected void setToolbarEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        if (enabled) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /** Shows or hides the status bar. */
    protected void setStatusBarVisible(boolean visible) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (transparentStatusBar || immersiveMode) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (immersiveMode) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
