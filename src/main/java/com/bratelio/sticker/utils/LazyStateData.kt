package com.bratelio.sticker.utils

/** Load state of a LazyLoadHandler: whether a load is due, and whether none has run yet. */
class LazyStateData {

    /** True while a load is due; a new handler starts with one. */
    var isChanged = true

    /** True for the first load only: it turns false once it has been read. */
    var isFirstVisible = true
        get() = field.also { field = false }
}
