/*
 * Supplies the size, density and layout direction that DrawCacheScope reads on every call.
 */
package app.compose.draw;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public interface DensityScope {
    long getSize();

    Density getDensity();

    LayoutDirection getLayoutDirection();
}
