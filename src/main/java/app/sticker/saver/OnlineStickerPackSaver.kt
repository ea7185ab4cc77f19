/*
 * Exports every sticker of an online pack from the app's private file cache into a folder under
 * the public Pictures directory. applyAction first checks that each sticker has a cached webp.
 * saveAllStickers then runs on an IO coroutine: it watermarks each file while the pack is locked
 * and copies it into the folder chosen by createUniqueDir. The companion claims a folder for a
 * pack through a hidden marker directory named after the pack identifier. If the folder is held by
 * another pack's marker, a numbered name is used instead.
 */
package app.sticker.saver

import android.os.Environment
import android.text.TextUtils
import app.sticker.cloud.CloudStorageManager
import com.bratelio.sticker.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.DebugToast
import core.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import sticker.wrapper.StickerWrapper

class OnlineStickerPackSaver(onlineStickerPack: OnlineStickerPack) :
    StickerWrapper<OnlineStickerPack>(onlineStickerPack) {
    private val tag = "Saver.OnlineStickerPack"
    /**
     * The identifier is also the name of the hidden marker directory, ".identifier", inside the
     * pack folder.
     */
    override fun getUnlockId(): String {
        return value.identifier
    }

    /**
     * The callback reports false with no files when a sticker lacks its cache file, because nothing
     * starts in that case.
     */
    override fun applyAction(callback: ((Boolean, List<File>) -> Unit)?) {
        var allHasCache = true
        for (sticker in value.stickers) {
            // Cache files are named "<sticker id>.webp" in the app's private files directory. The
            // loop stops at the first missing one.
            val cacheFile = AppContext.getContext().getFileStreamPath(sticker.id + ".webp")
            if (!cacheFile.exists()) {
                allHasCache = false
                break
            }
        }
        // Nothing is saved unless every sticker of the pack is already cached
        if (allHasCache) {
            // Watermarking is requested only while the pack is locked.
            saveAllStickers(!isUnlocked(), callback)
        } else {
            callback?.invoke(false, listOf())
        }
    }

    private fun saveAllStickers(
        addWaterMask: Boolean,
        callback: ((Boolean, List<File>) -> Unit)?,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val target = value
            var cacheFile: File?
            val saveFiles = mutableListOf<File>()
            // All whitespace is removed from the app name, so "My App" would give the folder
            // "MyApp".
            val dstDirName = AppContext.getContext().getString(R.string.app_name).replace("\\s".toRegex(), "")
            val rootDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dstDirName)
            // Errors creating the root folder are swallowed. createUniqueDir still runs and
            // catches later failures itself.
            try {
                if (!rootDir.exists()) {
                    rootDir.mkdirs()
                }
            } catch (e: Exception) {
            }
            // dstDir is null when the pack folder resolves outside rootDir or when its creation
            // throws. It is passed on to saveToGalleryDirectory as is.
            val dstDir = createUniqueDir(rootDir, target.name, target.identifier, true)
            for (sticker in target.stickers) {
                cacheFile = AppContext.getContext().getFileStreamPath(sticker.id + ".webp")
                Logger2.debug(tag, "cacheFile : ${cacheFile?.path}")
                // If createWatermarkedFile returns null, cacheFile stays the unmarked cached file,
                // and that file is saved.
                if (addWaterMask) {
                    val waterMarkFile = if (cacheFile != null && cacheFile.exists()) {
                        CloudStorageManager.createWatermarkedFile(cacheFile, sticker.id)
                    } else {
                        cacheFile
                    }
                    Logger2.debug(tag, "waterMarkFile1 : ${waterMarkFile?.path}")
                    if (waterMarkFile != null) {
                        cacheFile = waterMarkFile
                    }
                    Logger2.debug(tag, "waterMarkFile2 : ${cacheFile?.path}")
                }
                // A sticker that fails to save is skipped. The pack still reports success when at
                // least one file was saved.
                val resultFile: File? =
                    if (cacheFile != null) CloudStorageManager.saveToGalleryDirectory(
                        cacheFile,
                        sticker.id,
                        dstDir
                    ) else null
                Logger2.debug(tag, "saveFile : ${resultFile?.path}")
                if (resultFile != null) {
                    saveFiles.add(resultFile)
                }
            }
            if (saveFiles.isNotEmpty()) {
                // With two or more files the toast shows the folder. With exactly one, it shows
                // that file's path.
                if (saveFiles.size > 1) {
                    DebugToast.showLongToast(AppContext.getContext(), "Saved: $dstDir")
                } else {
                    DebugToast.showLongToast(AppContext.getContext(), "Saved: ${saveFiles.first().path}")
                }
                // The list keeps pack order, minus any stickers that failed.
                callback?.invoke(true, saveFiles)
            } else {
                callback?.invoke(false, listOf())
            }
        }
    }

    companion object PackDirResolver {
        /**
         * True for a hidden entry (a leading dot) that is not this pack's marker, meaning another
         * pack's marker. For identifier "abc", ".xyz" gives true, while ".abc" and "a.webp" give
         * false.
         */
        private fun isStaleHiddenDir(identifier: String, parentDir: File, dirName: String): Boolean {
            if (parentDir.isDirectory) {
                if (dirName.startsWith(".") && !TextUtils.equals(dirName, ".$identifier")) {
                    return true
                }
            }
            return false
        }

        /**
         * Walks up from the canonical file through its parents, comparing each with the canonical
         * base. A name whose ".." segments or symlinks lead out of base yields false.
         */
        private fun isWithinDir(base: File, file: File): Boolean {
            val basePath = base.canonicalFile
            var current: File? = file.canonicalFile
            while (current != null) {
                if (current == basePath) {
                    return true
                }
                current = current.parentFile
            }
            return false
        }

        /**
         * Returns this pack's folder under root and makes sure it holds the ".identifier" marker.
         * An existing folder is reused when no other pack's marker is inside it. Otherwise
         * numbered names are tried recursively. Returns null when the path escapes root or when
         * anything throws.
         */
        private fun createUniqueDir(
            root: File,
            name: String,
            identifier: String,
            first: Boolean
        ): File? {
            try {
                val pack = File(root, name)
                val lock = File(pack, ".$identifier")
                // Both the folder and its marker must stay inside root, since the pack name comes
                // from data.
                if (!isWithinDir(root, pack) || !isWithinDir(root, lock)) {
                    Logger2.debug("ONLINE_PACK_SAVE", "pack dir outside root: $name")
                    return null
                }
                if (pack.exists()) {
                    // The filter keeps only other packs' markers, so an empty result means the
                    // folder is unclaimed or already this pack's.
                    val files = pack.list { parentDir, dirName->
                        isStaleHiddenDir(identifier, parentDir, dirName)
                    }
                    if (files!!.isNotEmpty()) {
                        // The first collision appends " (1)": "Cats" becomes "Cats (1)".
                        if (first) {
                            return createUniqueDir(root, "$name (1)", identifier, false)
                        }
                        // Later collisions bump a trailing counter: "Cats (1)" becomes "Cats (2)",
                        // then "Cats (3)".
                        val countPattern = Regex("\\(([0-9]+)\\)$")
                        val counter = countPattern.find(name)
                        if (counter != null) {
                            val times = counter.groupValues[1].toInt() + 1
                            val newName = countPattern.replace(name, "($times)")
                            val r = createUniqueDir(root, newName, identifier, false)
                            if (r != null) {
                                return@createUniqueDir r
                            }
                        }
                        // If the bumped name returned null, " (1)" is appended instead, so "Cats
                        // (1)" leads to "Cats (1) (1)".
                        return createUniqueDir(root, "$name (1)", identifier, false)
                    } else {
                        // Writing the marker claims the reused folder for this identifier. Errors
                        // are only printed.
                        try {
                            lock.mkdirs()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return pack
                } else {
                    // A new folder gets its marker at once. The results of mkdirs are not checked.
                    pack.mkdirs()
                    lock.mkdirs()
                    return pack
                }
            } catch (throwable: Throwable) {
                // Any throwable, such as an IOException from canonicalFile, is logged, and the
                // method returns null.
                Logger2.debug("ONLINE_PACK_SAVE", throwable.message)
            }
            return null
        }
    }
}
