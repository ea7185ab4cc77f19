package windowinsets

/**
 * Read side of the window insets that WindowInsetsContent hands down through insetsLocal.
 */
interface InsetsProvider {

    /** The system bars' insets (status and navigation bars together), in pixels. */
    fun insets(): InsetsState

    /** One kind of inset (status bars, IME, ...): its sizes and whether it is showing. */
    interface Type {
        fun insets(): InsetsState

        fun isVisible(): Boolean
    }

    companion object {
        /** Zero on every side, for readers outside any WindowInsetsContent. */
        fun empty(): InsetsProvider = WindowInsetsSet()
    }
}
