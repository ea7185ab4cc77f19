package feature;

import java.util.function.BooleanSupplier;

/** A feature behind a switch that the user unlocks; both are read at each check. */
public final class FeatureGate {
    private final BooleanSupplier enabled;
    private final BooleanSupplier unlocked;

    public FeatureGate(BooleanSupplier enabled, BooleanSupplier unlocked) {
        this.enabled = enabled;
        this.unlocked = unlocked;
    }

    public boolean isEnabled() {
        return enabled.getAsBoolean();
    }

    public boolean isUnlocked() {
        return unlocked.getAsBoolean();
    }
}
