package selection

/** Where a picked item of the sticker picker comes from. */
enum class ItemSource {
    STICKER,
    DALVERO,
    GALLERY
}
