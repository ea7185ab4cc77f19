package com.bratelio.sticker.moudle.detail

/**
 * Sticker packs to show: either WhatsApp packs or regular packs.
 */
sealed class PackListState {

    /**
     * Sealed, so a when over both cases needs no else branch.
     */
    class WaPacks(val waPacks: List<Any>) : PackListState()
    class Packs(val packs: List<Any>) : PackListState()
}
