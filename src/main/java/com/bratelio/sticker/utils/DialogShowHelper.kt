/*
 * Adds the dialog with the given class's name as its tag, but only when the manager exists, its
 * state is not saved and that tag is absent; commitNow decides between a synchronous and a
 * scheduled commit.
 */
package com.bratelio.sticker.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogShowHelper {

    @JvmStatic
    fun showDialogIfAbsent(dialogFragment: DialogFragment, tag: Class<*>, fragmentManager: FragmentManager?, commitNow: Boolean) {
        if (fragmentManager != null && !fragmentManager.isStateSaved && fragmentManager.findFragmentByTag(tag.name) == null) {
            val beginTransaction = fragmentManager.beginTransaction()
            beginTransaction.add(dialogFragment, tag.name)
            if (commitNow) {
                beginTransaction.commitNow()
            } else {
                beginTransaction.commit()
            }
        }
    }
}
