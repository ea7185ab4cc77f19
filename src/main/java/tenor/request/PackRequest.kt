package tenor.request

/** The arguments of one RalmeLorApi.loadRalmeLorList call, kept together. */
data class PackRequest(
    val portal: String,
    val action: String,
    val isRefresh: Boolean,
    val isNoPreview: Boolean,
    val url: String,
    val keyword: String?,
    val userId: String?,
    val waCount: Long,
    val isAnim: Boolean
)
