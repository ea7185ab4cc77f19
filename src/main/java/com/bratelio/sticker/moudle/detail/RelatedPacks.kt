package com.bratelio.sticker.moudle.detail

/** Related packs for the push pack-detail page: a new list, or more to append. */
sealed class RelatedPacks(val packs: List<Any>) {
    class Refresh(packs: List<Any>) : RelatedPacks(packs)
    class More(packs: List<Any>) : RelatedPacks(packs)
}
