/*
 * Copies sticker files from content URIs into app storage and locates sticker folders through the
 * Storage Access Framework. Each copy is named by the MD5 of its bytes, so identical content maps
 * to one file. Folder lookup starts from persisted tree grants that allow both read and write,
 * keeps those whose URI matches fixed substrings, opens the first as a tree document and searches
 * it depth-first. requestMediaFolderAccess launches the tree picker. Most methods swallow failures
 * and return null or an empty result.
 */
package com.bratelio.sticker.utils

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import core.AppContext
import androidx.documentfile.provider.DocumentFile as DocFile
import app.event.EventBus
import app.event.MsgEvent
import app.storage.PreferenceStore
import app.sticker5.ServiceLocator
import com.calrolin.common.utils.DisplayUtils
import log.Logger2
import remoteconfig.AppConfig
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

object SafHelper {

    /**
     * Filled only by loadDocCacheUris, which replaces its whole contents on each call.
     */
    private val docCacheUris = mutableListOf<Uri>()

    @JvmStatic
    fun copyDalveRoToCache(sourceUri: Uri): File? {
        return try {
            val cacheDir = getWaStickersCacheDir()
            if(!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val bytes = AppContext.getContext().contentResolver.openInputStream(sourceUri)?.use {
                it.readBytes()
            } ?: return null
            val digest = MessageDigest.getInstance("MD5")
            // padStart restores leading zeros that BigInteger.toString drops; a digest starting
            // with byte 0x0a would otherwise give 31 hex characters.
            val md5Hex = BigInteger(1, digest.digest(bytes)).toString(16).padStart(32, '0')
            val targetName = "sticker_wa_${md5Hex}.webp"
            val targetFile = File(cacheDir, targetName)
            if(!targetFile.exists()) {
                targetFile.writeBytes(bytes)
            } else {
                if(targetFile.length() != bytes.size.toLong()) {
                    targetFile.delete()
                    targetFile.writeBytes(bytes)
                }
            }
            targetFile
        } catch (ignored: Throwable) {
            null
        }
    }


    @JvmStatic
    fun copyPeStickerToFiles(sourceUri: Uri): File? {
        return try {
            val cacheDir = AppContext.getContext().filesDir
            val bytes = AppContext.getContext().contentResolver.openInputStream(sourceUri)?.use {
                it.readBytes()
            } ?: return null
            val digest = MessageDigest.getInstance("MD5")
            val md5Hex = BigInteger(1, digest.digest(bytes)).toString(16).padStart(32, '0')
            val targetName = "sticker_pe_${md5Hex}.webp"
            val targetFile = File(cacheDir, targetName)
            if(!targetFile.exists()) {
                targetFile.writeBytes(bytes)
            } else {
                if(targetFile.length() != bytes.size.toLong()) {
                    targetFile.delete()
                    targetFile.writeBytes(bytes)
                }
            }
            targetFile
        } catch (ignored: Throwable) {
            null
        }
    }

    @JvmStatic
    fun getWhatsAppDocumentFile(): DocFile? {
        val whatsAppDoc = getFirstWhatsAppDocument() ?: return null
        // Searches the whole tree below the first matching grant, which costs one listFiles call
        // per folder visited.
        return findDocumentByName(whatsAppDoc, "WhatsApp Stickers")
    }

    @JvmStatic
    fun filterWhatsAppUris(): List<Uri>? {
        return getPersistedWhatsAppUris()?.filter {
            // Keeps a grant if its URI string contains either fixed substring.
            it.toString().contains("WhatsApp") || it.toString().contains("Android")
        }
    }

    private fun isWritableFlags(flags: Long): Boolean {
        // Kotlin's infix and binds tighter than !=, so each flag is masked before the comparison;
        // support for either write or delete is enough.
        return flags.toInt().let { it and DocumentsContract.Document.FLAG_SUPPORTS_WRITE != 0 || it and DocumentsContract.Document.FLAG_SUPPORTS_DELETE != 0 }
    }

    @JvmStatic
    fun getFirstWhatsAppDocument(): DocFile? {
        // Only the first matching grant is used, in the order persistedUriPermissions gives them.
        return filterWhatsAppUris()?.takeIf { it.isNotEmpty() }?.let { uris ->
            DocFile.fromTreeUri(AppContext.getContext(), uris.first())
        }
    }

    @JvmStatic
    fun getWaStickersCacheDir(): File {
        // Uses the external cache directory when it is available and falls back to the internal
        // cache; the folder itself is created only by copyDalveRoToCache.
        return File(
            "${AppContext.getContext().externalCacheDir ?: AppContext.getContext().cacheDir}/wa_stickers/"
        )
    }

    @JvmStatic
    fun isAndroid11OrLater(): Boolean {
        // Strictly greater than Q means API 30 and above.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
    }


    @JvmStatic
    fun loadDocCacheUris() {
        val cachedNames = PreferenceStore.getInstance().getStringArray("dalvero_doc_cache_names")
        // Each stored name is appended unchanged to a fixed tree document URI.
        val uris = cachedNames.mapNotNull { name ->
            try {
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2FWhatsApp%20Stickers%2F$name")
            } catch (ignored: Throwable) {
                null
            }
        }
        docCacheUris.clear()
        docCacheUris.addAll(uris)
    }

    @JvmStatic
    fun requestMediaFolderAccess(activity: Activity) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // The initial location is an API 26 extra; any failure while building it is ignored, and
        // the picker then opens at its default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // 尝试设置初始 URI 为 Android/media 目录
                val mediaRootUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia")
                val mediaDoc = DocFile.fromTreeUri(AppContext.getContext(), mediaRootUri)
                if (mediaDoc != null && mediaDoc.uri != null) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, mediaDoc.uri)
                }
            } catch (ignored: Throwable) {
            }
        }
        // The picker result reaches the activity's onActivityResult under request code 2333, so
        // that handler must check the same number. The event below is posted right after launch,
        // before the user has chosen anything.
        activity.startActivityForResult(intent, 2333)
        EventBus.getInstance().post(MsgEvent(ServiceLocator.getService(AppConfig::class.java).getMediaPermissionCode(), "media_permission"))
    }

    @JvmStatic
    fun getPersistedWhatsAppUris(): List<Uri>? {
        Logger2.info("SAFHelper", "permissionUri: ${AppContext.getContext().contentResolver.persistedUriPermissions}")
        // Only permissions that grant both read and write are returned, wherever they appear in the
        // list.
        val list = AppContext.getContext().contentResolver.persistedUriPermissions.filter { it.isReadPermission && it.isWritePermission }
        // Returns null rather than an empty list when no grant has both read and write.
        return list.takeIf { it.isNotEmpty() }?.map { it.uri }
    }

    fun findDocumentByName(base: DocFile, name: String): DocFile? {
        // Works depth-first: each child's name is checked and then its subtree is searched before
        // the next sibling, so a match nested under an earlier child wins over a later direct
        // child.
        if (base.name == name) return base
        for (doc in base.listFiles()) {
            if (doc.name == name) return doc
            val found = findDocumentByName(doc, name)
            if (found != null) return found
        }
        return null
    }

    fun listChildDocumentUris(base: Uri, predicate: (String) -> Boolean): List<Uri> {
        var cursor: Cursor? = null
        val result = mutableListOf<Uri>()
        try {
            val resolver = AppContext.getContext().contentResolver
            // Derives the children URI from the tree's own document id, so base must be a tree
            // URI.
            val uri =
                DocumentsContract.buildChildDocumentsUriUsingTree(base, DocumentsContract.getDocumentId(base))
            cursor = resolver.query(
                uri, arrayOf(
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_FLAGS
                ),
                null, null, null
            )
            // Column indexes follow the projection: 0 is the id, 1 the name and 2 the flags. A
            // null cursor or a null name throws, and the catch then returns whatever was collected
            // so far.
            while (cursor!!.moveToNext()) {
                val name = cursor.getString(1)!!
                if (predicate(name)) {
                    // Skips children that fail the predicate or that support neither writing nor
                    // deleting.
                    if (isWritableFlags(cursor.getLong(2))) {
                        result.add(
                            DocumentsContract.buildDocumentUriUsingTree(
                                base,
                                cursor.getString(0)
                            )
                        )
                    }
                }
            }
        } catch (_: Throwable) {
        } finally {
            DisplayUtils.closeQuietly(cursor)
        }
        Logger2.info("SAFHelper", "listChildDocUris: $result")
        return result
    }
}
