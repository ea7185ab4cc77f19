/*
 * Immutable value holding three screen flags: permission granted, loading and empty. Two states
 * with the same three flags are equal and hash alike.
 */
package app.obvavex;

public final class UiState {
    private final boolean isPermissionGranted;
    private final boolean isLoading;
    private final boolean isEmpty;

    public UiState(boolean isPermissionGranted, boolean isLoading, boolean isEmpty) {
        this.isPermissionGranted = isPermissionGranted;
        this.isLoading = isLoading;
        this.isEmpty = isEmpty;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Any other type, null included, is unequal.
        if (!(other instanceof UiState)) {
            return false;
        }
        UiState uiState = (UiState) other;
        return this.isPermissionGranted == uiState.isPermissionGranted && this.isLoading == uiState.isLoading && this.isEmpty == uiState.isEmpty;
    }

    @Override
    public int hashCode() {
        // Combines the three flag hashes with multiplier 31 in field order. Boolean.hashCode gives
        // 1231 for true and 1237 for false, so (true, false, false) hashes to (1231*31 + 1237)*31
        // + 1237 = 1222575.
        return (((Boolean.hashCode(this.isPermissionGranted) * 31) + Boolean.hashCode(this.isLoading)) * 31) + Boolean.hashCode(this.isEmpty);
    }

    @Override
    public String toString() {
        return "UiState(isPermissionGranted=" + this.isPermissionGranted + ", isLoading=" + this.isLoading + ", isEmpty=" + this.isEmpty + ")";
    }

    public final boolean isEmpty() {
        return this.isEmpty;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final boolean isPermissionGranted() {
        return this.isPermissionGranted;
    }
}
