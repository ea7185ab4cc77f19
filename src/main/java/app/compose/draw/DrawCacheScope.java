/*
 * Acts as a Density whose values come from a replaceable DensityScope, and holds the DrawCache
 * most recently created or set. The scope starts as DefaultDensityScope.INSTANCE until setScope
 * replaces it. Each getter reads the current scope at call time, so new values show as soon as
 * setScope runs.
 */
package app.compose.draw;

import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.functions.Function1;

public final class DrawCacheScope implements Density {
    private DrawCache drawCache;
    /**
     * Starting at the default means getters never see a null scope, though passing null to
     * setScope makes every getter throw NullPointerException.
     */
    private DensityScope scope = DefaultDensityScope.INSTANCE;

    public final long getSize() {
        return this.scope.getSize();
    }

    @Override // L0.d_2
    public float getFontScale() {
        return this.scope.getDensity().getFontScale();
    }

    public final DrawCache getDrawCache() {
        return this.drawCache;
    }

    /**
     * Replaces any earlier cache, so getDrawCache returns this one until setDrawCache or another
     * createDrawCache call.
     */
    public final DrawCache createDrawCache(Function1 $onBuildDrawCache) {
        DrawCache drawCache = new DrawCache($onBuildDrawCache);
        this.drawCache = drawCache;
        return drawCache;
    }

    public final void setScope(DensityScope scope) {
        this.scope = scope;
    }

    @Override // L0.d_2
    public float getDensity() {
        return this.scope.getDensity().getDensity();
    }

    public final LayoutDirection getLayoutDirection() {
        return this.scope.getLayoutDirection();
    }

    public final void setDrawCache(DrawCache drawCache) {
        this.drawCache = drawCache;
    }
}
