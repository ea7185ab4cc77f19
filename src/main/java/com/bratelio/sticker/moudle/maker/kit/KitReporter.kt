package com.bratelio.sticker.moudle.maker.kit

import app.analytics2.Analytics

/**
 * Reports what the user does after a sticker made from the maker kit is saved, as
 * "Main_Make_<action>" beside the kit's other Main_Make_* events.
 */
object KitReporter {

    class Event(val action: String)

    fun report(event: Event) {
        Analytics.logEvent("Main_Make_${event.action}")
    }
}
