package app.gallery

import app.mediafile.MediaFile

/** A gallery image of the picker and whether it is animated. */
data class GalleryItem(val media: MediaFile, val isAnimated: Boolean)
