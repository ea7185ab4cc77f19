/*
 * Refreshes downloaded packs through UgcPackHelper when invoked.
 */
package com.bratelio.sticker.moudle.detail

import app.sticker.cloud.UgcPackHelper

class PreloadAdTask {
    operator fun invoke() {
        UgcPackHelper.refreshDownloadedPacks()
    }
}
