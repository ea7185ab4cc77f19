package app.compose.draw;

/**
 * Single draw callback receiving the f0.c_2 scope.
 */
public interface DrawModifier extends androidx.compose.ui.e_2.b_2 {
    void draw(f0.c_2 drawScope);
}
