package obtenia

/**
 * style is the index into ObteniaRepository.imageUrls and is the value matched against targetId.
 */
data class ObteniaListEntity(
    val imgUri: String,
    val style: Int,
)
