/*
 * Formats and lowercases text with Locale.US, so results do not depend on the device's default
 * locale.
 */
package app.strings;

import java.util.Locale;

public abstract class Strings {
    public static String format(String pattern, Object... args) {
        return String.format(Locale.US, pattern, args);
    }

    public static String toLowerCase(String text) {
        return text.toLowerCase(Locale.US);
    }
}
