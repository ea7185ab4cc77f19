/*
 * Joins a list into one string following Kotlin's joinToString rules: prefix, elements split by a
 * separator, an optional limit with a truncation marker, then postfix. joinToString$default fills
 * in defaults picked by a bit mask, joinToString runs joinTo on a new StringBuilder, and joinTo
 * hands each element to appendElement.
 */
package app.text;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class CollectionJoinKt {

    private static final void appendElement(Appendable appendable, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            // The transform result is cast to CharSequence, so a transform returning another type
            // fails here with ClassCastException.
            appendable.append((CharSequence) transform.invoke(element));
            return;
        }
        if (element == null || element instanceof CharSequence) {
            // A null element goes to Appendable.append(CharSequence), which appends the text
            // "null".
            appendable.append((CharSequence) element);
        } else if (element instanceof Character) {
            appendable.append(((Character) element).charValue());
        } else {
            appendable.append(String.valueOf(element));
        }
    }

    public static final String joinToString(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform) {
        return ((StringBuilder) joinTo(list, new StringBuilder(), separator, prefix, postfix, limit, truncated, transform)).toString();
    }

    private static final Appendable joinTo(List list, Appendable appendable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform) {
        try {
            appendable.append(prefix);
            int count = 0;
            int size = list.size();
            for (int index = 0; index < size; index++) {
                Object element = list.get(index);
                count++;
                if (count > 1) {
                    // The separator is added before the limit check, so when truncating it also
                    // comes before the truncated marker.
                    appendable.append(separator);
                }
                if (limit < 0 || count <= limit) {
                    appendElement(appendable, element, transform);
                } else {
                    break;
                }
            }
            // Example: [a, b, c], limit 2, separator ", " and "...": count 1 adds a, count 2 adds
            // ", b", count 3 adds ", " and breaks, then 3 > 2 adds "..." giving "a, b, ...". An
            // empty list yields just prefix and postfix.
            if (limit >= 0 && count > limit) {
                appendable.append(truncated);
            }
            appendable.append(postfix);
            return appendable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static String joinToString$default(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // Each mask bit swaps in one default: 1 separator, 2 prefix, 4 postfix, 8 limit -1 meaning
        // no limit, 16 truncated, 32 transform.
        return joinToString(list, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    // #不声明地重新抛出受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the return type lets
        // callers write throw rethrow(e) so the compiler sees that path end.
        throw (T) thrown;
    }
}
