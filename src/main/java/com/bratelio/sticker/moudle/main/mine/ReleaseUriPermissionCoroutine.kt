/*
 * Runs the gallery sticker conversion on the IO dispatcher, then, back in the caller's context,
 * revokes read and write uri permission on the returned uri. When conversion fails or the list is
 * empty, the result is null and nothing is revoked.
 */
package com.bratelio.sticker.moudle.main.mine

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import core.AppContext

class ReleaseUriPermissionCoroutine(
    private val cutUris: Ref.ObjectRef<SnapshotStateList<Uri>>,
    private val onDone: (() -> Unit)?
) {
    suspend operator fun invoke() {
        val file=withContext( Dispatchers.IO) {
            LoadGalleryImageCoroutine(cutUris,  onDone).invoke()
        }

        // Drop the temporary read/write grant on the processed image
        file?.let {
            val context = AppContext.getContext()
            context.revokeUriPermission(
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }
}
