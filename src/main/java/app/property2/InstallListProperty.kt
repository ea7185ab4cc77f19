/*
 * Resolves the install-list property as one comma-joined string holding the keys returned by
 * DiversionManager.getInstalledByPortal(true), sorted in natural string order.
 */
package app.property2

import android.text.TextUtils
import app.diversion.DiversionManager
import app.property.PropertyBase

object InstallListProperty : PropertyBase<String>("property_install_list") {

    override fun resolve(): String {
        val map = DiversionManager.getInstalledByPortal(true)
        val list = ArrayList<String>(map.size)

        for ((key, _) in map) {
            // The HD2023 key is reported as FaceToon, and every other key passes through
            // unchanged.
            if (TextUtils.equals("HD2023", key)) {
                list.add("FaceToon")
            } else {
                list.add(key)
            }
        }
        // Sorting is case-sensitive, so the keys b and HD2023 give "FaceToon,b".
        return list.sorted().joinToString(separator = ",")
    }
}
