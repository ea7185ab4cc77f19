package delegate

import android.widget.ImageView

/** Loads an image URL into a view for the permission screens (set through PermissionRequester.setDelegates). */
fun interface ImageLoader {
    fun load(view: ImageView, url: String?)
}
