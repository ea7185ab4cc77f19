/*
 * Collects the view model's title flow into a TitleCollector, suspending meanwhile.
 */
package com.bratelio.sticker.moudle.detail

internal class TitleLoader(private val activity: PackDetail2Activity) {
    suspend fun load() {
        PackDetail2Activity.getViewModelStatic(activity).titleFlow().collect(TitleCollector(activity))
    }
}
