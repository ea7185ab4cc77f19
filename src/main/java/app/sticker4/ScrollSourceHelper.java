/*
 * Returns null unless both pages are non-negative and differ; otherwise returns the given source,
 * defaulting to "scroll" when it is null or empty.
 */
package app.sticker4;

public abstract class ScrollSourceHelper {
    public static String resolveScrollSource(int currentPage, int targetPage, String localSource) {
        if (targetPage >= 0 && targetPage != currentPage) {
            if (currentPage >= 0) {
                if (localSource == null || localSource.isEmpty()) return "scroll";
                else return localSource;
            }
        }
        return null;
    }
}
