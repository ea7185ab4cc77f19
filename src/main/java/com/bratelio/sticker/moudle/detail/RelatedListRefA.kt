/*
 * Exposes the activity's related-list lookup as a no-argument function, calling it anew on each
 * invoke.
 */
package com.bratelio.sticker.moudle.detail

/** Reference to [PackDetailReceivePushActivity.pickLorsaVoRelatedList]. */
internal class RelatedListRefA(private val activity: PackDetailReceivePushActivity) : () -> List<*> {
    override fun invoke(): List<*> = activity.pickLorsaVoRelatedList()
}
