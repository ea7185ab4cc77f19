/*
 * Ties a content observer for one Uri to a fragment's lifecycle: it is registered at ON_CREATE and
 * unregistered at ON_DESTROY, with onChange handed to the MediaChangeObserver.
 */
package com.bratelio.sticker.moudle.maker.gallery

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import core.AppContext
import observer.MediaChangeObserver

fun Fragment.mixinMediaObserver(uri: Uri, onChange: () -> Unit) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        private val contentObserver by lazy { MediaChangeObserver(onChange) }

        override fun onCreate(owner: LifecycleOwner) {
            // Unregistering first keeps a repeated ON_CREATE from registering the same observer
            // twice; passing true also reports changes to descendant Uris.
            AppContext.getContext().contentResolver.unregisterContentObserver(contentObserver)
            AppContext.getContext().contentResolver.registerContentObserver(uri, true, contentObserver)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            AppContext.getContext().contentResolver.unregisterContentObserver(contentObserver)
        }
    })
}
