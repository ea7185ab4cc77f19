/*
 * Marks a session starting or ending; SessionStartEvent carries it as its state.
 */
package analytics.core;

public enum SessionType {
    SESSION_START,
    SESSION_END
}
