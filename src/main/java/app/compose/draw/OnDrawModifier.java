package app.compose.draw;

import kotlin.jvm.functions.Function1;

import s0.q_2;

public final class OnDrawModifier extends androidx.compose.ui.e_2.c_2 implements q_2 {
    private Function1 onDraw;

    public OnDrawModifier(Function1 $onDraw) {
        this.onDraw = $onDraw;
    }

    public final void setOnDraw(Function1 function1) {
        this.onDraw = function1;
    }

    @Override // s0.q_2
    public void u(f0.c_2 drawScope) {
        this.onDraw.invoke(drawScope);
        drawScope.z1();
    }
}
