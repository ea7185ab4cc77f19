package app.sylatia

/**
 * The list item that carries the guide (the first item of a freshly loaded list, marked by the
 * list screens when their guide may show); cleared when the app starts again.
 */
object ItemState {

    @Volatile
    private var guideItem: Any? = null

    @JvmStatic
    fun markGuideItem(items: List<*>?) {
        guideItem = items?.firstOrNull()
    }

    fun reset() {
        guideItem = null
    }
}
