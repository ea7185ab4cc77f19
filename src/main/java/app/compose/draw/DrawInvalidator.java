package app.compose.draw;

import s0.q_2;

/**
 * Adds an explicit invalidateDraw call on top of q_2.
 */
public interface DrawInvalidator extends q_2 {
    void invalidateDraw();
}
