/*
 * Immutable list item carrying one enabled flag, fixed at construction.
 */
package app.groupjoin.state;

public final class JoinFlag implements PackRecreateListItem {
    private final boolean enabled;

    public JoinFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
