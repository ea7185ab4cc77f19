package newflags

import app.storage.PreferenceStore

/**
 * Ids of online packs still shown with the "new" label in the pack list.
 */
object NewPackFlags {
    private const val KEY = "new_pack_flags"

    @JvmStatic
    fun clear(identifier: String) {
        PreferenceStore.getInstance().removeFromList(KEY, identifier)
    }
}
