package expand

/**
 * The words the server suggests to widen an AI search (`/r/s/stickerStyles/tabs/aiExpandWords`),
 * in the server's order.
 */
data class WordExpander(val words: List<String>)
