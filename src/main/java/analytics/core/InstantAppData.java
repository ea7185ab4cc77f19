package analytics.core;

/** What an AppDataSource publishes about the running instant app; SessionEvent carries it. */
public final class InstantAppData {
}
