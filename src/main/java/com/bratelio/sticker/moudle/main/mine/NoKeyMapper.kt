package com.bratelio.sticker.moudle.main.mine

// Maps every item to a null content type.
object NoKeyMapper : (Any) -> Any? {
    /**
     * Every item gets the same null content type.
     */
    override fun invoke(item: Any): Any? = null
}
