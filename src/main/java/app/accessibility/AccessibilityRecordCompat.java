package app.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

/**
 * Helper for accessing newly introduced {@link AccessibilityRecord} APIs.
 */
public class AccessibilityRecordCompat {
    /**
     * Setter wrapper, applied on API 15 and above.
     *
     * @param record
     *         the record.
     * @param max
     *         the maximum amount of horizontal scroll.
     */
    public static void setMaxScrollX(AccessibilityRecord record, int max) {
        // setMaxScrollX and setMaxScrollY exist on AccessibilityRecord from API 15; on older
        // devices the call is skipped and the record keeps its default.
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollX(max);
        }
    }

    /**
     * Setter wrapper, applied on API 15 and above.
     *
     * @param record
     *         the record.
     * @param max
     *         the maximum amount of vertical scroll.
     */
    public static void setMaxScrollY(AccessibilityRecord record, int max) {
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollY(max);
        }
    }

    /**
     * Setter wrapper, applied on API 16 and above.
     *
     * @param record
     *         the record.
     * @param source
     *         the root view.
     * @param virtualDescendantId
     *         the id of the virtual descendant whose event is being dispatched.
     */
    public static void setSource(AccessibilityRecord record, View source, int virtualDescendantId) {
        // The two-argument setSource for a virtual descendant needs API 16; below that the source
        // is not set at all.
        if (Build.VERSION.SDK_INT >= 16) {
            record.setSource(source, virtualDescendantId);
        }
    }
}
