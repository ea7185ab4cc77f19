/*
 * Shares a picture or a text with another app through ACTION_SEND intents. Each image is first
 * decoded and drawn onto an opaque white bitmap by drawOnWhite. It is then exposed either as a new
 * MediaStore row or as a FileProvider content URI for a WebP file. shareImage and the two
 * image-to-package methods look up or name the target activity, build the intent and start it.
 * They do this work inside coroutines. shareText starts its intent directly, and each method
 * catches Throwable, logging it except in shareText.
 */
package share2

import core.AppContext
import android.app.Application
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import app.extensions.launchInScope
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2

/**
 * Helpers for sharing images and text to other apps.
 */
object ShareHelper {

    /**
     * Draws [src] onto an opaque white bitmap of the same size.
     */
    private fun drawOnWhite(src: Bitmap): Bitmap {
        // The output matches the source's size. White is painted before the source is drawn, so
        // transparent pixels end up white. For example, a 200x100 image with clear edges becomes a
        // 200x100 image with white edges. Swapping the two draw calls would cover the image.
        val output = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(src, 0f, 0f, null)
        return output
    }

    /**
     * Builds an ACTION_SEND intent for image content. Flattens the source on
     * white, inserts it into the MediaStore, and pins the target package /
     * activity.
     */
    private fun buildImageIntent(
        thirdPackageName: String,
        thirdShareActivityName: String,
        imgFile: File
    ): Intent {
        val imageShareIntent = Intent(Intent.ACTION_SEND)
        // use closes the stream even if decoding throws. decodeStream returns null for data it
        // can't decode, so the !! below then throws NullPointerException out of this method.
        FileInputStream(imgFile).use { stream ->
            val src = BitmapFactory.decodeStream(stream)
            val bitmap = drawOnWhite(src!!)

            // Each call adds a new image to the shared MediaStore, titled "IMG" followed by the
            // Date's text. The returned string is the new row's URI, parsed for EXTRA_STREAM.
            val image = MediaStore.Images.Media.insertImage(
                AppContext.get().contentResolver, bitmap,
                "IMG" + Calendar.getInstance().time, null
            )
            val imageUri = Uri.parse(image)
            imageShareIntent.type = "image/*"
            // Target the chosen activity explicitly.
            imageShareIntent.setClassName(thirdPackageName, thirdShareActivityName)
            imageShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        }

        return imageShareIntent
    }

    /**
     * Builds an ACTION_SEND intent for plain-text content.
     */
    private fun buildTextIntent(
        content: String?,
        thirdPackageName: String,
        thirdShareActivityName: String
    ): Intent {
        // The fixed prefix always leads the text. For content "abc" the extra is "Tap to download
        // stickers\nabc". A null content is rendered by the template as the text "null".
        val fullContent = "Tap to download stickers\n$content"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.setClassName(thirdPackageName, thirdShareActivityName)
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullContent)
        return shareIntent
    }

    /**
     * Shares [file] as an image, or [text] as plain text when [file] is null.
     * The target is the first matching activity named [className] when that is
     * non-blank, otherwise the first one in package [pkgName].
     */
    fun shareImage(
        context: Context? = null,
        pkgName: String,
        file: File? = null,
        text: String?,
        className: String? = null
    ) {
        try {
            // An explicit context is used when given; otherwise the application context from
            // AppContext is used.
            val c = context ?: AppContext.get()
            // The activity query, decoding and intent start run in the block handed to
            // launchInScope with Dispatchers.IO.
            c.launchInScope(Dispatchers.IO) {
                // The file argument alone picks the path: null means a text share, anything else
                // an image share.
                val mimeType = if (file == null) "text/plain" else "image/*"
                val intents =
                    c.packageManager.queryIntentActivities(
                        Intent(Intent.ACTION_SEND).apply {
                            type = mimeType
                        },
                        PackageManager.MATCH_DEFAULT_ONLY
                    )

                // If className is non-blank, only the activity name is compared, in any package.
                // Otherwise the package is compared. With className "" and pkgName "a.b", the
                // first activity in "a.b" is taken. first throws NoSuchElementException when
                // nothing matches, so the let below only ever sees a match. Each candidate checked
                // is logged.
                val intent = intents.first {
                    Logger2.debug("Share", "it name = ${it.activityInfo.name}")
                    className?.takeIf { it.isNotBlank() }?.let { className ->
                        className == it.activityInfo.name
                    } ?: (it.activityInfo.packageName == pkgName)
                }

                intent?.let {
                    val shareIntent = when (mimeType) {
                        "image/*" -> buildImageIntent(
                            intent.activityInfo.packageName,
                            intent.activityInfo.name,
                            file!!
                        )

                        else -> buildTextIntent(
                            content = text,
                            thirdPackageName = intent.activityInfo.packageName,
                            thirdShareActivityName = intent.activityInfo.name,
                        )
                    }
                    // Application context needs FLAG_ACTIVITY_NEW_TASK; an
                    // activity context already has a task stack.
                    if (c is Application) {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // The target's own package and activity name were copied into the intent, so
                    // this starts that exact activity.
                    c.startActivity(shareIntent)
                }
            }
        } catch (t: Throwable) {
            Logger2.error("ShareCommon", "findIntentAndShare", t)
        }
    }

    /** Shares [link] as plain text to the specific [pkgName]. */
    fun shareText(context: Context, pkgName: String, link: String) {
        try {
            // setPackage limits resolution to pkgName. If no activity there accepts the intent,
            // startActivity throws and the empty catch drops it.
            val intent = Intent(Intent.ACTION_SEND).apply {
                setPackage(pkgName)
                putExtra(Intent.EXTRA_TEXT, link)
                type = "text/plain"
                // A non-activity context needs FLAG_ACTIVITY_NEW_TASK; an activity
                // context already has a task stack.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        } catch (ignore: Throwable) {
        }
    }

    /** Shares [imgFile] as a WebP image to the specific [targetPkgName]. */
    @OptIn(DelicateCoroutinesApi::class)
    fun shareImageToPackage(targetPkgName: String, imgFile: File, context: Context? = null) {
        // The coroutine uses GlobalScope and no explicit dispatcher. It is bound to no lifecycle,
        // and the caller gets no result or error.
        GlobalScope.launch {
            try {
                // The query uses type "image/", and the exact package match is picked with
                // firstOrNull. If nothing matches, the chain stops and nothing is shared or
                // logged.
                Intent(Intent.ACTION_SEND).apply { type = "image/" }
                    .let {
                        AppContext.get().packageManager
                            .queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
                    }.firstOrNull { TextUtils.equals(it.activityInfo.packageName, targetPkgName) }?.let {
                        val activityInfo = it.activityInfo
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            // The authority must equal one declared by a FileProvider.
                            // getUriForFile throws IllegalArgumentException for a file outside
                            // that provider's configured paths.
                            val authority = "${AppContext.get().packageName}.fileProvider"
                            FileInputStream(imgFile).use { stream ->
                                val bitmap = BitmapFactory.decodeStream(stream)

                                val flattened = drawOnWhite(bitmap!!)
                                // Overwrite the source file as WebP.
                                val fos = FileOutputStream(imgFile)
                                // Writing through the stream opened on imgFile replaces the
                                // original bytes with WebP at quality 100, whatever the file's
                                // name says.
                                flattened.compress(Bitmap.CompressFormat.WEBP, 100, fos)
                                fos.close()

                                val contentUri = FileProvider.getUriForFile(AppContext.get(), authority, imgFile)
                                // The MIME subtype matches the WebP data written above.
                                type = "image/webp"
                                putExtra(Intent.EXTRA_STREAM, contentUri)
                                setPackage(activityInfo.packageName)
                                // Adding the class after the package pins the one activity found
                                // by the query.
                                setClassName(activityInfo.packageName, activityInfo.name)
                            }
                        }
                        // A supplied context starts the intent as is. Only the application-context
                        // fallback adds FLAG_ACTIVITY_NEW_TASK.
                        context?.startActivity(intent) ?: run {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            AppContext.get()?.startActivity(intent)
                        }
                    }
            } catch (t: Throwable) {
                Logger2.error("ShareCommon", "pkgName = $targetPkgName ", t)
            }
        }
    }

    /**
     * Saves a white-backed WebP copy of [imgFile] and shares it to
     * [targetPkgName], or to its [clzName] activity when one is given.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun shareImageToComponent(targetPkgName: String, imgFile: File, clzName : String = "") {
        GlobalScope.launch {
            try {
                Intent().apply {
                    action = Intent.ACTION_SEND

                    FileInputStream(imgFile).use { stream ->
                        val src = BitmapFactory.decodeStream(stream)
                        var bitmap = drawOnWhite(src!!)

                        // The copy goes under filesDir/shareOrSendImg, created on first use. The
                        // source file itself is left unchanged, unlike in shareImageToPackage.
                        val captureFolder =
                            File(AppContext.get().filesDir.absolutePath + File.separator + "shareOrSendImg/")
                        if (!captureFolder.exists()) {
                            captureFolder.mkdirs()
                        }
                        val file =
                            File(captureFolder, "IMG" + Calendar.getInstance().time + ".webp")
                        FileOutputStream(file).use { fos ->
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos)
                        }
                        val uri = FileProvider.getUriForFile(
                            AppContext.get(),
                            "${AppContext.get().packageName}.fileProvider",
                            file
                        )

                        type = "image/*"
                        // Target the named activity if given, else the whole package.
                        if (TextUtils.isEmpty(clzName)) {
                            setPackage(targetPkgName)
                        } else {
                            component = ComponentName(targetPkgName, clzName)
                        }
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // The flag is always added because the intent is started from the
                        // application context on the next line.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppContext.get().startActivity(this)
                    }
                }
            } catch (t: Throwable) {
                // Decode, write, URI and start failures are all logged here with the target
                // package.
                Logger2.error("ShareCommon", "pkgName = $targetPkgName ", t)
            }
        }
    }
}
