package com.bratelio.sticker.moudle.maker.kit

/**
 * A "create sticker" request waiting for the maker kit page: the kit header starts the maker on
 * its next resume and clears it.
 */
object PendingMakeAction {

    /** The waiting request; portal is the entrance it came from. */
    data class Request(val portal: String?)

    @JvmStatic
    var action: Request? = null
}
