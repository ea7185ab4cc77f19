/*
 * Contract for drawing text, a drawable, or text along a path onto a canvas at a given progress,
 * with the color passed in and the canvas size supplied by EffectDimensions.
 */
package effects;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface EffectRenderer {

    public void drawText(Canvas canvas, float progress, String text, int color, EffectDimensions state);

    public void drawDrawable(Canvas canvas, float progress, Drawable drawable, int color, EffectDimensions state);

    public void drawTextOnPath(Canvas canvas, float progress, String text, int color, EffectDimensions state);
}
