package image.fetch

import decode.DataSource
import decode.ImageSource

/**
 * Fetch result holding a decodable image source. Equality covers all three fields, including the
 * private MIME type.
 */
class ResultImage(
    /**
     * The result image.
     */
    val dataSource: ImageSource,

    /**
     * The MIME type of the result image, if known.
     */
    private val mimeType: String?,

    /**
     * The source of the result image.
     */
    val source: DataSource

) : FetchResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResultImage) return false
        if (dataSource != other.dataSource) return false
        if (mimeType != other.mimeType) return false
        if (source != other.source) return false
        return true
    }

    override fun hashCode(): Int {
        var result = dataSource.hashCode()
        // A null MIME type hashes as 0, which agrees with equals treating two nulls as equal.
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + source.hashCode()
        return result
    }
}
