package app.compose.draw;

import L0.t_2;

/**
 * Supplies size, density and layout direction to DrawCacheScope.
 */
public interface DensityScope {
    long getSize();

    L0.d_2 getDensity();

    t_2 getLayoutDirection();
}
