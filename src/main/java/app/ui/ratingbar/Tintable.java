/*
 * Tint setters a drawable takes: one color, a color state list, or a blend mode.
 */
package app.ui.ratingbar;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface Tintable {

    public void setTint(int tintColor);

    public void setTintList(ColorStateList tint);

    public void setTintMode(PorterDuff.Mode tintMode);
}
