/*
 * Stores reported Tenor ids as a PreferenceStore list under one key, adding one id at a time and
 * reading all back.
 */
package app.search

import app.storage.PreferenceStore

object TenorReportStore {
    private val IKey = "tenor_report_ids"
    fun addReportId(tenorId: String) {
        val pref = PreferenceStore.getInstance()
        pref.addToList(IKey, tenorId)
    }

    fun getReportIds(): List<String> {
        val pref = PreferenceStore.getInstance()
        val data = pref.getStringArray(IKey)
        return listOf(*data)

    }
}
