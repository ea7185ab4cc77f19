package peltarex

import android.content.Context
import com.bratelio.sticker.utils.UuidUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object ImageCopier {

  fun copyToFilesDir(context: Context, origin: File): String {
    val fileName = UuidUtils.randomUuidWithoutDashes() + ".webp"
    val path = context.filesDir.path

    val destDir = File(path)
    if (!destDir.exists()) destDir.mkdirs()

    val originFile = File(origin.absolutePath)
    val destFile = File(path, fileName)

    val srcChannel = FileInputStream(originFile).channel
    val dstChannel = try {
      FileOutputStream(destFile).channel
    } catch (t: Throwable) {
      srcChannel.close()
      throw t
    }
    try {
      // transferFrom copies from position 0 for the source's size; a failure is printed and
      // rethrown, so the name below is returned only on success.
      dstChannel.transferFrom(srcChannel, 0, srcChannel.size())
    } catch (t: Throwable) {
      t.printStackTrace()
      throw t
    } finally {
      // 确保无论是否发生异常，资源都会被正确关闭
      srcChannel.close()
      dstChannel.close()
    }
    // The name is relative to filesDir, not a full path.
    return fileName
  }

}
