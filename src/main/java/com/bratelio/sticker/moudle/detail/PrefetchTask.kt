/*
 * Asks UgcPackHelper to refresh its downloaded packs when executed.
 */
package com.bratelio.sticker.moudle.detail

import app.sticker.cloud.UgcPackHelper

internal class PrefetchTask {
    fun execute() {
        UgcPackHelper.refreshDownloadedPacks()
    }
}
