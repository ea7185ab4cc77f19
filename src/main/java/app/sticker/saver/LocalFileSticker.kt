/*
 * Maps a file name under the app's files directory to a sticker's id and absolute path.
 */
package app.sticker.saver

import core.AppContext
import java.io.File

internal class LocalFileSticker(private val fileName:String): Sticker2() {
    override val id: String
        get() = fileName.replace(".webp","")
    override val path: String
        get() = File(AppContext.getContext().filesDir, fileName).absolutePath

}
