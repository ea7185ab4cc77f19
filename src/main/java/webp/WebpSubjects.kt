package webp

import segmentation.CropSubject

/** Tidies the subjects a segmentation returned before they are saved as webp stickers. */
object WebpSubjects {

    /** Drops subjects with no usable bitmap (missing, recycled or empty). */
    @JvmStatic
    fun sanitize(subjects: MutableList<CropSubject>) {
        subjects.removeAll { subject ->
            val bitmap = subject.bitmap
            bitmap == null || bitmap.isRecycled || bitmap.width == 0 || bitmap.height == 0
        }
    }
}
