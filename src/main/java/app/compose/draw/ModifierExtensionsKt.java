/*
 * Adds an alpha modifier only when the value is not exactly 1, and otherwise returns the modifier
 * unchanged.
 */
package app.compose.draw;

public abstract class ModifierExtensionsKt {
    public static final androidx.compose.ui.Modifier applyAlpha(androidx.compose.ui.Modifier modifier, float f) {
        if (f != 1.0f) {
            return androidx.compose.ui.draw.AlphaKt.alpha(modifier, f);
        }
        return modifier;
    }
}
