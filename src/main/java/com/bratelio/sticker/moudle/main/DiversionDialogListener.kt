/*
 * Records analytics when the diversion popup is shown and when a URL is clicked, then answers
 * false to every shouldOpenUrl call.
 */
package com.bratelio.sticker.moudle.main

import app.analytics2.Analytics
import browser.PopupCallbackAdapter

class DiversionDialogListener : PopupCallbackAdapter() {
    override fun onShown() {
        Analytics.track("diversion_dialog_Show")
    }

    override fun shouldOpenUrl(url: String): Boolean {
        Analytics.track("diversion_dialog_Click")
        return false
    }
}
