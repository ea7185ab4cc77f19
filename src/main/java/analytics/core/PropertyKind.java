package analytics.core;

/** The kinds of SessionProperty. */
public enum PropertyKind {
    CCPA_DELETION,
    FRAME_COUNTER,
    LAUNCH_OPTIONS,
    REFERRER,
    REPORTED_ID,
    TIMEZONE
}
