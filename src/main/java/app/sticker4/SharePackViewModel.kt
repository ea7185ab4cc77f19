/*
 * Loads a shared sticker pack from a link and a four-character password, reporting through a
 * callback and loadingFlow. fetchPack runs resolvePack on the IO dispatcher, which unlocks the
 * pack through SharedPackApi and saves its identifier to preferences. Every failure emits true,
 * then passes null.
 */
package app.sticker4

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.storage.PreferenceStore
import com.bratelio.sticker.pojo.OnlineStickerPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tenor.SharedPackApi

class SharePackViewModel : ViewModel() {
    val loadingFlow = MutableSharedFlow<Boolean>()

    fun fetchPack(password: String, link: String, onComplete: (pack: OnlineStickerPack?) -> Unit) {
        viewModelScope.launch {
            loadingFlow.emit(false)
            try {
                // A wrong-length password such as "12345" fails before any network call.
                if (password.length != 4) {
                    loadingFlow.emit(true)
                    onComplete(null)
                    return@launch
                }
                val pack = withContext(Dispatchers.IO) {
                    // Any failure becomes null here, and the !! throws into the catch.
                    runCatching { resolvePack(password, link) }.getOrNull()
                }!!
                onComplete(pack)
            } catch (err: Throwable) {
                loadingFlow.emit(true)
                onComplete(null)
            }
        }
    }

    suspend fun resolvePack(password: String, link: String): OnlineStickerPack {
        val linkUri = Uri.parse(link)
        val key = linkUri.lastPathSegment!!
        // The segment before the key must be "xp"
        val id = linkUri.pathSegments[linkUri.pathSegments.size - 2].takeIf { it == "xp" }!!
        val pack = withContext(Dispatchers.IO) {
            runCatching { SharedPackApi.unlockPrivatePack(key, password) }.getOrNull()
        }
        // pack!! throws when unlocking failed.
        PreferenceStore.getInstance().put("private_share_pack_ids", pack!!.identifier)
        return pack
    }
}
