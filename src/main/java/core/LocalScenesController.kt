package core

/**
 * The in-app scenes already played in this session; a start from a push begins a new session
 * (FlashHelper resets it).
 */
class LocalScenesController private constructor() {

    private val played = mutableSetOf<String>()

    @Synchronized
    fun reset() {
        played.clear()
    }

    companion object {
        @JvmField
        val controller = LocalScenesController()
    }
}
