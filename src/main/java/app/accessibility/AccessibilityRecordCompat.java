/*
 * Wraps a platform AccessibilityRecord so callers can set list-position and scroll fields on it.
 * The fields are set either through an instance that holds the record or through static helpers
 * that take a raw record directly. Equality and hashing delegate to the wrapped record.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private final AccessibilityRecord record;

    /**
     * The argument is cast here, so a non-record object fails at construction with
     * ClassCastException, while null passes the cast and leaves the record null.
     */
    public AccessibilityRecordCompat(Object record) {
        this.record = (AccessibilityRecord) record;
    }

    /**
     * Takes a record from the platform pool through obtain and wraps it.
     */
    public static AccessibilityRecordCompat obtain() {
        return new AccessibilityRecordCompat(AccessibilityRecord.obtain());
    }

    public static void setSource(AccessibilityRecord record, View view, int virtualDescendantId) {
        record.setSource(view, virtualDescendantId);
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        record.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        record.setMaxScrollY(maxScrollY);
    }

    public void setFromIndex(int fromIndex) {
        this.record.setFromIndex(fromIndex);
    }

    public void setItemCount(int count) {
        this.record.setItemCount(count);
    }

    public void setToIndex(int toIndex) {
        this.record.setToIndex(toIndex);
    }

    public void setScrollable(boolean scrollable) {
        this.record.setScrollable(scrollable);
    }

    @Override
    public int hashCode() {
        // A null record hashes to 0, which matches equals treating two null-record wrappers as
        // equal.
        AccessibilityRecord record = this.record;
        if (record == null) {
            return 0;
        }
        return record.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessibilityRecordCompat)) {
            return false;
        }
        AccessibilityRecordCompat other = (AccessibilityRecordCompat) obj;
        // Two wrappers are equal only when both records are null or the records themselves are
        // equal.
        AccessibilityRecord record = this.record;
        if (record == null) {
            if (other.record == null) {
                return true;
            }
            return false;
        } else if (record.equals(other.record)) {
            return true;
        } else {
            return false;
        }
    }
}
