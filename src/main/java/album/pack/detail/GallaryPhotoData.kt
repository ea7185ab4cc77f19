/*
 * Holds one gallery photo. The uniqueId default is taken from nanoTime at construction, so
 * otherwise identical instances normally differ under equals.
 */
package album.pack.detail

import android.net.Uri

data class GalleryPhotoData (val id:Long, val uri: Uri, val width:Int, val height:Int, val album:String?,
                            val uniqueId:Long = System.nanoTime())
