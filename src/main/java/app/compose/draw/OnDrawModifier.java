/*
 * Modifier node that runs a replaceable callback and then draws the node's content, so anything
 * the callback draws lies beneath the content.
 */
package app.compose.draw;

import kotlin.jvm.functions.Function1;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.node.DrawModifierNode;

public final class OnDrawModifier extends Modifier.Node implements DrawModifierNode {
    private Function1 onDraw;

    public OnDrawModifier(Function1 $onDraw) {
        this.onDraw = $onDraw;
    }

    public final void setOnDraw(Function1 function1) {
        this.onDraw = function1;
    }

    @Override // s0.q_2
    public void draw(ContentDrawScope drawScope) {
        // The callback runs first and drawContent second, so the content paints on top; without
        // drawContent the content would not appear.
        this.onDraw.invoke(drawScope);
        drawScope.drawContent();
    }
}
