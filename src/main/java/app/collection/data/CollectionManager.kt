/*
 * Keeps sticker collections in a local database reached through a lazily built DAO and mirrors
 * changes to an online service through CollectionProxy. Listeners are told about every local
 * addition, removal and creation. Adding a sticker runs addStickerIfAllowed for each collection
 * name. Each searchable collection is then synced online: a rename call comes first while its
 * updateId flag is false, and the sticker ids are sent afterwards. Removal writes locally first
 * and queues the online deletes on background threads. Most methods are @Synchronized on this
 * object, so DAO access and the listener list share one lock.
 */
package app.collection.data

import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import bookmark.BookmarkCreateDialog
import bookmark.BookmarkSelectDialog
import bookmark.BookmarkTip
import bookmark.ToastUtils
import com.calrolin.collection.CollectionsDatabase
import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntryCollectionSticker
import com.calrolin.collection.R
import com.calrolin.common.utils.ThreadUtils
import core.AppContext
import log.Logger2
import java.util.UUID

object CollectionManager : StickerManager() {

    /**
     * The database opens on the first DAO use with the application context, and every later call
     * reuses the same DAO.
     */
    private val dao by lazy { CollectionsDatabase.getDatabase(AppContext.getContext()).entryCollectionDao() }
    /**
     * Guarded by the object lock in addListener and the notify methods; addListener keeps out
     * entries that are already equal to a registered one.
     */
    private val listeners: MutableList<Listener> = mutableListOf()

    @Synchronized
    fun addStickerToCollections(sticker: StickerItem, requestApi: Boolean, names: List<String>): List<StickerCollection> {
        // runCatching swallows any failure of the local record, so the per-collection adds below
        // still run.
        if (requestApi) {
            kotlin.runCatching {
                Logger2.info("CollectionManager", "API : record bookmark operation")
                CollectionProxy.addStickerLocally(sticker)
            }
        }
        val collections = mutableListOf<StickerCollection>()
        for (collectionName in names) {
            // Only names that pass the anim and existence checks are returned. Listeners get a
            // collection reloaded after the link row was written.
            if (addStickerIfAllowed(collectionName, sticker)) {
                getCollection2(collectionName)?.let { collections.add(it) }
                dao.findCollectionsByName(collectionName).firstOrNull()?.toCollection()?.let { notifyStickersAdded(it, listOf(sticker)) }
            }
        }
        // Only searchable collections go online. While updateId is false, a successful rename
        // calls deleteCollection, which marks the row updated so later adds take the direct path.
        // The sticker ids are sent whether or not the rename succeeded.
        collections.filter { it.allowSearch }.forEach { collection: StickerCollection ->
            if (!collection.updateId) {
                Logger2.info("CollectionManager", "API : request create api : ${collection.id}")
                CollectionProxy.renameOnlineCollection(collection.id, collection.name) { result ->
                    if (result) {
                        deleteCollection(collection.name)
                    }
                    Logger2.info("CollectionManager", "API : request add api : ${collection.id} -> ${sticker.id}")
                    CollectionProxy.addStickersOnline(collection.id, listOf(sticker.id), null)
                }
            } else {
                Logger2.info("CollectionManager", "API : request add api : ${collection.id} -> ${sticker.id}")
                CollectionProxy.addStickersOnline(collection.id, listOf(sticker.id), null)
            }
        }
        return collections
    }

    @Synchronized
    private fun addStickerIfAllowed(collectionName: String, sticker: StickerItem): Boolean {
        // The count says whether a row named collectionName matched. A zero count returns false
        // before any sticker row is written.
        val updated = dao.updateCollectionAnim(collectionName, sticker.anim)
        if (updated > 0) {
            val list = dao.findStickersByIds(listOf(sticker.id))
            // A stored sticker with the same id but a different anim value blocks the add.
            if (list.any { it.anim != sticker.anim }) return false
            // Upsert: an update is tried first, and an insert follows only when no row changed.
            if (dao.updateSticker(sticker.toEntrySticker()) <= 0) dao.insertSticker(sticker.toEntrySticker())
            val c = dao.findCollectionsByName(collectionName).firstOrNull() ?: return false
            // An anim of -1 accepts any sticker. For example, a collection with anim 0 rejects a
            // sticker with anim 1, but the sticker row written above stays stored.
            if (c.anim != -1 && c.anim != sticker.anim) return false
            if (dao.updateCollectionSticker(EntryCollectionSticker(c.name, sticker.id)) <= 0) {
                dao.insertCollectionSticker(
                    EntryCollectionSticker(c.name, sticker.id)
                )
            }
            return true
        }
        return false
    }

    @Synchronized
    fun createCollectionEntry(name: String, anim: Boolean?, allowSearch: Boolean, sourceType: Int, value: String = ""): StickerCollection? {
        // Tri-state mapping: null gives -1 (any kind), true gives 1 and false gives 0.
        val animValue = if (anim == null) -1 else if (anim) 1 else 0
        // A random UUID becomes the id, and updateId starts false, so the first online sync of
        // this collection goes through the rename call.
        val c = EntryCollection(UUID.randomUUID().toString(), name, animValue, allowSearch, false, sourceType, value)
        try {
            // A zero insert count or any thrown exception yields null. getCollectionsForSticker
            // relies on that null to retry with a numbered name.
            if (dao.insertCollection(c) > 0) {
                return c.toCollection(emptyList()).also { notifyCollectionCreated(it) }
            }
        } catch (_: Exception) { }
        return null
    }

    /**
     * The entry key is a collection name and its value lists sticker ids. Only the first
     * searchable collection with that name is deleted from online, and the callback result is
     * ignored.
     */
    private fun requestDelete(entry: Map.Entry<String, List<String>>) {
        dao.findCollectionsByName(entry.key).firstOrNull { it.allowSearch }
            ?.let { exists: EntryCollection ->
                Logger2.info("CollectionManager", "API : request delete api -> ${exists.id}")
                CollectionProxy.removeStickersOnline(exists.id, entry.value) {  }
        }
    }

    @Synchronized
    private fun notifyStickersAdded(collection: StickerCollection, arrayList: List<StickerItem>) {
        for (listener in listeners) {
            listener.onStickersAdded(collection = collection, addedStickers = arrayList)
        }
    }

    @Synchronized
    private fun notifyCollectionCreated(collection: StickerCollection) {
        listeners.forEach { it.onCollectionAdded(collection) }
    }

    @Synchronized
    private fun notifyCollectionRemoved(collection: StickerCollection) {
        listeners.forEach { it.onCollectionRemoved(collection) }
    }

    /**
     * Despite its name, this forwards to onStickersRemoved; queryStickerCollections uses it after
     * deleting links.
     */
    @Synchronized
    private fun notifyStickersChanged(collection: StickerCollection, arrayList: List<StickerItem>) {
        for (listener in listeners) {
            listener.onStickersRemoved(collection = collection, removedStickers = arrayList)
        }
    }

    @Synchronized
    fun getCollectionsForSticker(sourceType: Int, sticker: StickerItem, allowSearchTop: Boolean): List<StickerCollection> {
        // This ordering decides the sort below: allowSearchTop uses the full collection order,
        // otherwise the separate name list.
        val initNames = if (allowSearchTop) dao.findAllCollections().map { it.name } else dao.findCollectionNames()
        val collections = run {
            // A sticker with anim 1 gets collections with anim 1 or -1. Any other anim value is
            // matched against collections with anim 0 or -1.
            val all =
                if (sticker.anim == 1) dao.findCollectionsByAnim(1, -1)
            else dao.findCollectionsByAnim(0, -1)
            // A collection fits when all its sourceType bits are set in the requested mask. For
            // example, a request of 3 keeps a collection of 1 (3 and 1 = 1), while a request of 1
            // drops a collection of 2 (1 and 2 = 0).
            all.filter { (sourceType and it.sourceType) == it.sourceType }
        }.sortedWith { o1, o2 ->
            initNames.indexOf(o1.name)
                .compareTo(
                    initNames.indexOf(
                        o2.name
                    )
                )
        }
            .reversed()

        // The sort is ascending by index in initNames and then reversed, so later names come first
        // and names missing from initNames (index -1) come last. When nothing fits, a default
        // collection is created, but only if bit 1 is set in sourceType.
        if (collections.isEmpty()) {
            val name = if (sticker.anim == 1) AppContext.getContext().getString(R.string.default_anim_collection_name)
            else AppContext.getContext().getString(R.string.default_static_collection_name)
            if ((sourceType and 1) != 1) return emptyList()
            var collection: StickerCollection? = createCollectionEntry(name, sticker.anim == 1, true, 1)
            // retry with a numbered name until one can be inserted
            var index = 0
            // Up to 100 numbered attempts follow, such as "Name (1)" through "Name (100)". If
            // every insert fails, an empty list is returned.
            while (collection == null && index < 100) {
                ++index
                collection = createCollectionEntry("$name ($index)", sticker.anim == 1, true, 1)
            }
            return try {
                if (collection != null) listOf(collection) else emptyList()
            } catch (_: Exception) { emptyList() }
        } else {
            return collections.map { it.toCollection() }
        }
    }

    @Synchronized
    fun findOrAddCollection(name: String): StickerCollection? {
        // Loads the collection and then deletes it. It returns the snapshot taken before deletion
        // and notifies removal, or null when no row is found or nothing is deleted. getCollection
        // delegates here.
        val collection = dao.findCollectionsByName(name).firstOrNull()?.toCollection() ?: return null
        return if (dao.deleteCollection(name) > 0) {
            collection.also { notifyCollectionRemoved(it) }
        } else {
           null
        }
    }

    @Synchronized
    fun getStickersInCollection(collectionName: String): List<StickerItem> {
        // The order of the link rows is kept by sorting loaded stickers on their position in ids.
        // Ids without a sticker row drop out.
        val carrier = dao.findStickersInCollection(collectionName)
        val ids = carrier.map { it.stickerId }
        return dao.findStickersByIds(ids).sortedWith { sticker, sticker2 -> ids.indexOf(sticker.id).compareTo(ids.indexOf(sticker2.id)) }
            .map { it.toStickerItem() }
    }

    @Synchronized
    override fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun getCollection2(collectionName: String): StickerCollection? {
        return dao.findCollectionsByName(collectionName)
            .firstOrNull()?.toCollection()
    }

    @Synchronized
    fun getCollectionsOfSticker(stickerId: String, sourceType: Int = Int.MAX_VALUE, requestApi: String? = null): List<StickerCollection> {
        // distinct makes a collection appear once even when several link rows point to it.
        val collectionNames = dao.findCollectionStickersBySticker(stickerId).map { it.collectionName }.distinct()
        val res = mutableListOf<StickerCollection>()
        for (collectionName in collectionNames) {
            // Both branches run the same query, so the result is the first row matching name and
            // sourceType either way. Names with no such row are left out.
            val collection = (if (requestApi != null) dao.findCollectionsByNameAndSourceType(collectionName, sourceType).firstOrNull()?.toCollection() else null)
                ?: dao.findCollectionsByNameAndSourceType(collectionName, sourceType).firstOrNull()?.toCollection()
            if (collection != null) {
                res.add(collection)
            }
        }
        return res
    }

    override fun createCollection(name: String?, sourceType: Int, sticker: StickerItem): StickerCollection? {
        // A null name falls back to the first fitting collection, which getCollectionsForSticker
        // may create as a default. If there is still none, the result is null.
        val targetName = name ?: getCollectionsForSticker(sourceType, sticker, false).firstOrNull()?.name ?: return null
        return addStickerToCollections(sticker, true, listOf(targetName)).firstOrNull()
    }

    override fun getCollection(name: String): StickerCollection? {
        return findOrAddCollection(name)
    }

    /**
     * Here sourceType acts as an ordering mode: 1 reverses database order, 2 follows
     * findCollectionNames, 3 is that order reversed, and any other value returns database order.
     */
    override fun getCollections(sourceType: Int): List<StickerCollection> {
        val list = dao.findAllCollections().map { it.toCollection() }
        if (sourceType == 1) {
            return list.reversed()
        }
        if (sourceType == 2) {
            val originalNames = dao.findCollectionNames()
            return list.sortedWith { o1: StickerCollection, o2: StickerCollection -> originalNames.indexOf(o1.name).compareTo(originalNames.indexOf(o2.name)) }
        }
        if (sourceType == 3) {
            val originalNames = dao.findCollectionNames()
            return list.sortedWith { o1: StickerCollection, o2: StickerCollection -> originalNames.indexOf(o1.name).compareTo(originalNames.indexOf(o2.name)) }.reversed()
        }
        return list
    }

    override fun fetchCollection(name: String, function: ((success: Boolean, StickerCollection?) -> Unit)?) {
        // Marking the row searchable must succeed first. A zero count leaves c null, which ends in
        // a (false, null) callback.
        val c = markSearchableAndFind(name)
        if (c != null) {
            // The callback reports true only after the rename succeeds and the snapshot's sticker
            // ids finish uploading. A failed rename reports false with the collection.
            if (!c.updateId) {
                CollectionProxy.renameOnlineCollection(c.id, c.name) { result: Boolean ->
                    if (result) {
                        deleteCollection(c.name)
                        Logger2.info("CollectionManager", "API : request add api : ${c.id} -> ${c.stickers.map { it.id }}")
                        CollectionProxy.addStickersOnline(c.id, c.stickers.map { it.id }) {
                            function?.invoke(true, c )
                        }
                    } else {
                        function?.invoke(false, c)
                    }
                }
                return
            } else if (function != null) {
                function.invoke(true, c)
                return
            }
        }
        // Also reached when c is already updated but function is null; the null-safe call then
        // does nothing.
        function?.invoke(false, null)
    }

    override fun findCollection(name: String): StickerCollection? {
        val entry = dao.findCollectionsByName(name).firstOrNull() ?: return null
        return entry.toCollection()
    }

    @Synchronized
    fun markSearchableAndFind(collectionName: String): StickerCollection? {
        return if (dao.setCollectionSearchable(collectionName) > 0) {
            dao.findCollectionsByName(collectionName).firstOrNull()?.toCollection()
        } else null
    }

    @Synchronized
    fun deleteCollection(collectionName: String) {
        dao.markCollectionUpdated(collectionName)
    }

    /**
     * The third parameter is ignored; only collections matching sourceType count.
     */
    override fun containsSticker(stickerId: String, sourceType: Int, onGlobalLayoutListeners: List<String>?): Boolean {
        return getCollectionsOfSticker(stickerId, sourceType).isNotEmpty()
    }

    @Synchronized
    fun queryStickerCollections(stickerId: String, name: String?, sortType: Int, function: Boolean = true): List<StickerCollection> {
        val entries = mutableListOf<EntryCollectionSticker>()
        if (name != null) {
            // Link rows are read before deletion so they can still be reported and sent online.
            val select = dao.findCollectionStickers(name, stickerId)
            entries.addAll(select)
            // 删除本地
            dao.deleteCollectionSticker(name, stickerId)
        } else {
            // 查找本地给图片设置收藏的id列表---》根据id查询具体的收藏信息
            dao.findCollectionStickersBySticker(stickerId).filter { dao.findCollectionsByNameAndSourceType(it.collectionName, sortType).isNotEmpty() }.forEach {
                entries.add(it)
                // 删除本地
                dao.deleteCollectionSticker(it.collectionName, it.stickerId)
            }
        }

        // The sticker row itself is kept; only its collection links are removed.
        val stickers = dao.findStickersByIds(listOf(stickerId)).map { it.toStickerItem() }
        val collections = mutableListOf<StickerCollection>()

        entries
            .mapNotNull { entry -> dao.findCollectionsByName(entry.collectionName).firstOrNull()?.toCollection() }
            .forEach { collections.add(it) }
        for (c in collections) {
            notifyStickersChanged(c, stickers)
        }
        // Groups sticker ids per collection name without duplicates, giving one online delete
        // request per collection.
        val map = mutableMapOf<String, MutableList<String>>()
        entries.forEach {
            val mutableList = map.getOrPut(it.collectionName) { mutableListOf() }
            if (!mutableList.contains(it.stickerId)) {
                mutableList.add(it.stickerId)
            }
        }
        if (function) {
            for (entry in map.iterator()) {
                // Each group runs on a background thread through ThreadUtils.runAsync.
                // requestDelete is not synchronized, so it reads the DAO outside the object lock.
                ThreadUtils.runAsync { requestDelete(entry) }
            }
        }
        return collections
    }

    override fun queryStickers(id: String, exclude: String?, sortType: Int): List<StickerCollection> {
        return queryStickerCollections(id, exclude, sortType)
    }

    /**
     * sortType serves as the sourceType mask. With no fitting collection (even after the
     * default-creation attempt), a create dialog opens. Style 1 opens a selection dialog preloaded
     * with collections already holding the sticker. Otherwise a tip names the first fitting
     * collection.
     */
    override fun showStickerDialog(manager: FragmentManager, successParent: FrameLayout, style: Int, sticker: StickerItem, sortType: Int, function: ((success: Boolean, List<StickerCollection>) -> Unit)?) {
        val collectionsForSticker = getCollectionsForSticker(sortType, sticker, false)
        if (collectionsForSticker.isEmpty()) {
            // The success toast depends only on a non-null entity, while the dialog's own success
            // flag is passed on unchanged.
            BookmarkCreateDialog().also { it.setSticker(sticker) }.showCreateDialog(manager, null) { success, entity ->
                if (entity != null) {
                    ToastUtils.instance.showSuccessToast()
                    function?.invoke(success, listOf(entity))
                } else {
                    ToastUtils.instance.showErrorToast()
                    function?.invoke(false, emptyList())
                }
            }
        } else if (style == 1) {
            BookmarkSelectDialog().also {
                it.setSourceType(sortType)
                it.setSticker(sticker)
                it.setRequestApi(true)
            }.also { dialog -> dialog.addNames(getCollectionsOfSticker(sticker.id, sortType).map { it.name }) }.showDialog(manager, function)
        } else {
            BookmarkTip().show(manager, successParent, sticker, collectionsForSticker.first().name, sortType) { success: Boolean, list: List<StickerCollection> ->
                function?.invoke(success, list)
            }
        }
    }

    override fun showCollections(manager: FragmentManager, function: ((Boolean, StickerCollection?) -> Unit)?) {
        // The dialog's success flag is ignored: any non-null entity is reported as true when a
        // callback exists.
        BookmarkCreateDialog().showCreateDialog(manager, null) { success: Boolean, entity: StickerCollection? ->
            if (entity != null && function != null) {
                function.invoke(true, entity)
            } else {
                function?.invoke(false, null)
            }
        }
    }
}
