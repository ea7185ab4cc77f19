package com.bratelio.sticker.moudle.main.mine

import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.CoroutineScope

private class LoadRalmeLorCoroutine {
    /**
     * Suspends until PackStore.loadRalmeLor returns; any exception it throws reaches the caller.
     */
    suspend operator fun CoroutineScope.invoke(): OnlineStickerPack {
        return packstore.PackStore.loadRalmeLor()
    }
}
