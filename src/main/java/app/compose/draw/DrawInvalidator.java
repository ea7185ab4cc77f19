/*
 * A draw modifier node that can also be asked to redraw through invalidateDraw.
 */
package app.compose.draw;

import androidx.compose.ui.node.DrawModifierNode;

public interface DrawInvalidator extends DrawModifierNode {
    void invalidateDraw();
}
