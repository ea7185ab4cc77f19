package tracking

/**
 * Local event points (event, page, page type, params), handed to the reporter the app sets
 * (MainApplication forwards them to Analytics). Without a reporter they are dropped.
 */
object EventTracker {

    @Volatile
    private var reporter: ((String, Map<*, *>, String, String) -> Unit)? = null

    fun setReporter(reporter: ((String, Map<*, *>, String, String) -> Unit)?) {
        this.reporter = reporter
    }

    /** An event on a page: reported as event, params, hostPage, pageType. */
    @JvmStatic
    @JvmOverloads
    fun log(event: String, hostPage: String, pageType: String, params: Map<*, *> = emptyMap<String, String>()) {
        reporter?.invoke(event, params, hostPage, pageType)
    }

    /** An event that belongs to no page. */
    @JvmStatic
    fun track(event: String) {
        reporter?.invoke(event, emptyMap<String, String>(), "", "")
    }
}
