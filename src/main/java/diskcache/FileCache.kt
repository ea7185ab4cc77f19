/*
 * Adapts DiskLruCache to the Cache interface, storing each entry under a name derived from the
 * caller's key. Snapshots and editors from the LRU cache are wrapped so callers see only data and
 * metadata paths. Each wrapper can open the other: a snapshot can start an edit, and an editor can
 * return a snapshot.
 */
package diskcache

import fileio.ByteData
import fileio.FilePath
import fileio.FileStore
import kotlinx.coroutines.CoroutineDispatcher

class FileCache(
    val maxSize: Long,
    val directory: FilePath,
    override val fileSystem: FileStore,
    dispatcher: CoroutineDispatcher,
) : Cache {
    private val lruCache = DiskLruCache(fileSystem, directory, dispatcher, maxSize, 1, 2)
    /**
     * The key string is turned into bytes, digested and rendered as text, so the LRU cache never
     * sees the raw key.
     */
    private fun keyOf(key: String) = ByteData.Companion.fromString(key).digest().toText()

    override fun openSnapshot(key: String): Cache.Snapshot? {
        // A null result from the LRU cache passes through as null, so the caller sees no entry.
        return lruCache.openSnapshot(keyOf(key))?.let {
            SnapshotWrapper(it)
        }
    }

    override fun openEditor(key: String): Cache.Editor? {
        return lruCache.openEditor(keyOf(key))?.let {
            EditorWrapper(it)
        }
    }

    private class SnapshotWrapper(private val snapshot: DiskLruCache.LruSnapshot) :
        Cache.Snapshot {
        override fun abort() {
            snapshot.abort()
        }

        override fun edit(): Cache.Editor? {
            return snapshot.edit()?.let { EditorWrapper(it) }
        }

        /**
         * Index 1 is data and index 0 is metadata, here and in EditorWrapper. Both wrappers must
         * keep the same mapping, or readers get the other file.
         */
        override val data: FilePath
            get() = snapshot.file(1)
        override val metadata: FilePath
            get() = snapshot.file(0)

    }

    private class EditorWrapper(private val lruEditor: DiskLruCache.LruEditor) : Cache.Editor {
        override fun close() {
            lruEditor.close()
        }

        override fun openSnapshot(): Cache.Snapshot? {
            return lruEditor.snapshot()?.let { SnapshotWrapper(it) }
        }

        override val data: FilePath
            get() = lruEditor.file(1)

        override val metadata: FilePath
            get() = lruEditor.file(0)

    }

    companion object {
    }
}
