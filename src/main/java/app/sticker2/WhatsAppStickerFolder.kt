/*
 * Remembers a user-picked document tree and lists sticker files inside it through the Storage
 * Access Framework. handleActivityResult takes a persistable grant on the returned tree. Later,
 * getPersistedUris filters the persisted grants by substring, and findDalveRoFolder searches the
 * first match depth-first for the sticker folder by name. getStickerNames then lists files named
 * STK…webp there, caching the URIs in memory and a capped list of names in PreferenceStore.
 */
package app.sticker2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import app.storage.PreferenceStore
import app.extensions.putList
import core.AppContext
import com.calrolin.common.utils.DisplayUtils
import androidx.documentfile.provider.DocumentFile as DocFile
import kotlin.math.min

object WhatsAppStickerFolder {
    @JvmStatic
    fun handleActivityResult(
        resultCode: Int,
        intent: Intent?
    ) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return
        }
        val uri = intent.data ?: return
        // Any failure while taking the grant is swallowed, so the tree is simply not remembered.
        runCatching {
            takePermission(uri, intent.flags)
        }
    }

    @JvmStatic
    fun getPersistedUris(): List<Uri> {
        val grants = AppContext.getContext().contentResolver.persistedUriPermissions.map { grant ->
            PersistedUriGrant(grant.uri.toString(), grant.isReadPermission, grant.isWritePermission)
        }
        return filterWaFolders(grants).map(Uri::parse)
    }

    @JvmStatic
    fun filterWaFolders(grants: List<PersistedUriGrant>): List<String> = grants
        .asSequence()
        .filter { it.isReadPermission || it.isWritePermission }
        .map { it.uriString }
        .filter { isWaFolderUri(it) }
        .toList()
    @JvmStatic
    fun findDalveRoFolder(): DocFile? {
        val treeUri = getPersistedUris().firstOrNull() ?: return null
        val root = DocFile.fromTreeUri(AppContext.getContext(), treeUri) ?: return null
        return findChildByName(root, "WhatsApp Stickers")
    }

    /**
     * Checks the root itself, then each child before descending into it, and returns the first
     * match found.
     */
    private fun findChildByName(root: DocFile, name: String): DocFile? {
        if (root.name == name) {
            return root
        }

        for (child in root.listFiles()) {
            if (child.name == name) {
                return child
            }

            val match = findChildByName(child, name)

            if (match != null) {
                return match
            }
        }
        return null
    }

    /**
     * Filled only by getStickerNames and returned directly, so every caller receives the same list
     * instance.
     */
    private val cachedUris = arrayListOf<Uri>()

    @JvmStatic
    fun isWaFolderUri(uriString: String): Boolean {
        return uriString.contains("WhatsApp") || uriString.contains("Android")
    }

    @JvmStatic
    fun getStickerNames(refresh: Boolean): List<Uri> {
        // The cache is reused only when refresh is false and it already holds entries, so an empty
        // result is recomputed on every call.
        if (!refresh && cachedUris.isNotEmpty()) {
            return cachedUris
        }

        runCatching {
            val dir = findDalveRoFolder()
                ?: return emptyList()
            val uris = listChildUris(dir, ::isStickerFileName).reversed()

            // keep only the file part of each document uri
            val names = uris.map { it.toString().replace("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2FWhatsApp%20Stickers%2F", "") }
            // At most the first 900 names are stored; a shorter list is stored whole.
            PreferenceStore.getInstance().putList("dalvero_doc_cache_names", names.subList(0, min(900, names.size)))

            cachedUris.clear()
            cachedUris.addAll(uris)

            return cachedUris
        }
        // Reached only when the listing throws; the exception is discarded.
        return emptyList<Uri>()
    }

    private fun isStickerFileName(name: String): Boolean = name.startsWith("STK") && name.endsWith("webp", ignoreCase = true)

    private fun listChildUris(root: DocFile, predicate: (String) -> Boolean): List<Uri> {
        val uris = mutableListOf<Uri>()
        var cursor: android.database.Cursor? = null
        try {
            cursor = AppContext.getContext().contentResolver.query(DocumentsContract.buildChildDocumentsUriUsingTree(root.uri, DocumentsContract.getDocumentId(root.uri)), arrayOf<String?>(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null)
            // Only direct children of root are listed. One query returns both id and display name,
            // so no per-file DocumentFile lookup is needed.
            while (cursor != null && cursor.moveToNext()) {
                val documentId = cursor.getString(0)
                val displayName = cursor.getString(1)!!

                if (predicate(displayName)) {
                    uris.add(DocumentsContract.buildDocumentUriUsingTree(root.uri, documentId))
                }
            }
        } finally {
            DisplayUtils.closeQuietly(cursor)
        }
        return uris
    }

    private fun takePermission(uri: Uri, flags: Int) {
        val contentResolver = AppContext.getContext().contentResolver
        val desiredFlags = flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Persists only the read and write bits granted by the result intent, falling back to read
        // when neither bit was set.
        contentResolver.takePersistableUriPermission(uri, desiredFlags.takeIf { it != 0 } ?: Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
