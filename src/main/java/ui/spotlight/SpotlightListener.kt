package ui.spotlight

/** Told when a spotlight has come up and when it has gone. */
interface SpotlightListener {
    fun onStart()

    fun onEnd()
}
