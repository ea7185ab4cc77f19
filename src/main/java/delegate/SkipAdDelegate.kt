package delegate

/** Lets the permission flow skip the next resume ad when it sends the user to the settings page. */
fun interface SkipAdDelegate {
    fun skipNextAd()
}
