package app.compose.draw;

public abstract class ModifierExtensionsKt {
    public static final androidx.compose.ui.e_2 applyAlpha(androidx.compose.ui.e_2 modifier, float f) {
        // An alpha of exactly 1.0 returns the same modifier without wrapping it.
        if (f != 1.0f) {
            return androidx.compose.ui.graphics.c_2.c(modifier, 0.0f, 0.0f, f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0L, null, true, null, 0L, 0L, 0, 126971, null);
        }
        return modifier;
    }
}
