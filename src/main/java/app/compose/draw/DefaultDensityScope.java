/*
 * Supplies one shared fallback DensityScope whose values are fixed at class load: a size of NaN by
 * NaN, left-to-right layout, and density and font scale of 1.
 */
package app.compose.draw;

import androidx.compose.ui.geometry.SizeKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;
import androidx.compose.ui.unit.LayoutDirection;

final class DefaultDensityScope implements DensityScope {
    public static final DefaultDensityScope INSTANCE = new DefaultDensityScope();
    /**
     * NaN in both dimensions is Compose's unspecified size, distinct from a zero size.
     */
    private static final long size = SizeKt.Size(Float.NaN, Float.NaN);
    private static final LayoutDirection layoutDirection = LayoutDirection.Ltr;
    /**
     * With density 1 and font scale 1, dp and sp convert to pixels one to one.
     */
    private static final Density density = DensityKt.Density(1.0f, 1.0f);

    private DefaultDensityScope() {
    }

    @Override // app.compose.draw.DensityScope
    public long getSize() {
        return size;
    }

    @Override // app.compose.draw.DensityScope
    public Density getDensity() {
        return density;
    }

    @Override // app.compose.draw.DensityScope
    public LayoutDirection getLayoutDirection() {
        return layoutDirection;
    }
}
