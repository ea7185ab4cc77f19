/*
 * Six pack actions: share, report, block, delete, make private, make public.
 */
package app.action;

public enum PackAction {
    SHARE,
    REPORT,
    BLOCK,
    DELETE,
    TURN_PRIVATE,
    TURN_PUBLIC;
}
