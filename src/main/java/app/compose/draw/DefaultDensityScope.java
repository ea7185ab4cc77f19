package app.compose.draw;

import L0.t_2;

import c0.l_2;

/**
 * Fallback scope for DrawCacheScope: one shared instance with fixed values that never change.
 */
final class DefaultDensityScope implements DensityScope {
    public static final DefaultDensityScope INSTANCE = new DefaultDensityScope();
    private static final long size = l_2.b.a();
    private static final t_2 layoutDirection = t_2.Ltr;
    /**
     * Density built from 1.0f, 1.0f; direction is always Ltr.
     */
    private static final L0.d_2 density = L0.f_2.a(1.0f, 1.0f);

    private DefaultDensityScope() {
    }

    @Override // app.compose.draw.DensityScope
    public long getSize() {
        return size;
    }

    @Override // app.compose.draw.DensityScope
    public L0.d_2 getDensity() {
        return density;
    }

    @Override // app.compose.draw.DensityScope
    public t_2 getLayoutDirection() {
        return layoutDirection;
    }
}
