package style

/**
 * How the search container is laid out: WITH_SUGGEST shows suggestions and history until a
 * search is made.
 */
enum class SearchStyle {
    WITH_SUGGEST
}
