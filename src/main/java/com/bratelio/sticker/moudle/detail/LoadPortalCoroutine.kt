package com.bratelio.sticker.moudle.detail

import kotlinx.coroutines.flow.catch

internal suspend fun loadPortal(activity: PackDetail2Activity) {
    val vm = getViewModel(activity)
    // The "portal" extra may be absent; null is passed on as is.
    vm.observeOpenPack(activity, activity.intent.getStringExtra("portal"))
        // errors of the upload flow are swallowed
        .catch {  }
        .collect(UploadStateCollector(activity))
}
