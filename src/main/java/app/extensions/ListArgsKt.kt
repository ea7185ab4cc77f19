package app.extensions

import app.storage.PreferenceStore

// ----- Cho Mảng tham số (vararg / array) -----
fun PreferenceStore.putList(key: String, list: List<Any?>) {
    val os: Array<Any?> = list.toTypedArray() // Mảng Object
    // The spread passes each element as its own vararg entry, not the list as a single argument.
    this@putList.putArray(key, *os) // ✅ Truyền mảng vào vararg
}
