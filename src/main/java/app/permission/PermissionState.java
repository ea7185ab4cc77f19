/*
 * A three-way outcome: everything granted, only part granted, or denied.
 */
package app.permission;

public enum PermissionState {
    GRANTED_ALL,
    GRANTED_PART,
    DENIED
}
