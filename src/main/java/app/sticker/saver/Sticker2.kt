package app.sticker.saver

/**
 * A sticker held as a local file: an id to key its unlock state and gallery name, and the file's path.
 */
abstract class Sticker2 {
    abstract val id: String
    abstract val path: String
}
