/*
 * Modifier element that draws into the ContentDrawScope passed to draw.
 */
package app.compose.draw;

public interface DrawModifier extends androidx.compose.ui.Modifier.Element {
    void draw(androidx.compose.ui.graphics.drawscope.ContentDrawScope drawScope);
}
