/*
 * Wraps a media file with the flag the adapter compares against the first selection's flag.
 */
package gallery

import app.mediafile.MediaFile

data class MediaFileEntity(val mediaFile: MediaFile, val isAnim: Boolean)
