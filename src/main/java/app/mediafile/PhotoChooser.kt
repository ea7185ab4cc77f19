/*
 * Lets a host Activity or Fragment take a photo or pick one from the gallery, optionally crop it
 * with UCrop, and get back one Uri through a one-shot callback. takePhoto and pickFromGallery
 * store the callback and size limits in shared fields, then launch the camera or picker. The host
 * must forward onActivityResult and onRequestPermissionsResult here, so that results re-enter
 * under request codes 10001 (gallery), 20001 (camera) or UCrop.REQUEST_CROP. With cropping on,
 * cropImage starts UCrop, and the crop output is what reaches the callback. The fields hold one
 * request at a time, so a new request overwrites a still-pending callback.
 */
package app.mediafile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.calrolin.common.utils.ThreadUtils
import com.yalantis.ucrop.UCrop
import com.bratelio.sticker.utils.ActivityUtils
import core.AppContext
import app.event.EventBus
import app.event.MsgEvent
import log.Logger2
import java.io.File

/**
 * 拍照 / 从相册选择图片的辅助类。
 */
class PhotoChooser(
    private val contextGetter: () -> Context,
    private val activityGetter: () -> Activity,
    private val fragmentGetter: () -> Fragment?,
    private val fragmentManagerGetter: () -> FragmentManager?,
    private val activityResultCaller: ActivityResultCaller,
) {

    // ── Camera callback state ─────────────────────────────────────────────────

    private var resultCallback: ((Uri?) -> Unit)? = null
    /**
     * File-provider Uri the camera was told to write to. It is read on request 20001 when the
     * result Intent carries no data.
     */
    private var cameraUri: Uri? = null
    /**
     * Destination Uri returned by the last cropImage call. It is revoked and delivered on request
     * 30001.
     */
    private var cropResultUri: Uri? = null
    private var savedName: String? = null
    /**
     * If either dimension is -1, onActivityResult skips cropping. Otherwise both cap UCrop's
     * output size.
     */
    private var maxWidth: Int = 512
    private var maxHeight: Int = 512

    // ── Gallery launcher ──────────────────────────────────────────────────────

    private val launcher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        onGalleryPicked(uri)
    }

    // ── Permissions ───────────────────────────────────────────────────────────

    companion object {
        private const val TAG = "PhotoChooser"
    }

    /** 检查 manifest 是否声明了该权限（\<uses-permission\>）. */
    private fun hasPermission(permission: String): Boolean {
        // A declared permission may still be ungranted, which is why takePhoto pairs this with
        // checkSelfPermission. A failed package lookup yields false.
        try {
            val packageInfo = AppContext.getContext().packageManager.getPackageInfo(
                AppContext.getContext().packageName, PackageManager.GET_PERMISSIONS
            )
            val requestedPermissions: Array<out String>? = packageInfo.requestedPermissions
            if (requestedPermissions != null) {
                for (permissionInfo in requestedPermissions) {
                    if (permissionInfo == permission) return true
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    // ── Activity Result ───────────────────────────────────────────────────────

    private fun isPickerRequest(requestCode: Int): Boolean {
        // Any other request code is ignored, so a host can forward every result here unfiltered.
        return if (requestCode == 10001
            || requestCode == 20001
            || requestCode == 30001
            || requestCode == UCrop.REQUEST_CROP
        ) {
            true
        } else {
            false
        }
    }

    private fun applyCameraUri(originUri: Uri) {
        cropResultUri = cropImage(originUri)
    }

    private fun applyGalleryIntent(data: Intent) {
        cropResultUri = cropImage(data.data!!)
    }

    /** photoGallery 回调：模拟 onActivityResult 填入统一处理逻辑。 */
    private fun onGalleryPicked(uri: Uri?) {
        // A null Uri means the picker was dismissed, so the callback receives null.
        if (uri == null) {
            deliverResult(null)
            return
        }
        // If the activity is already gone, nothing is delivered and the stored callback stays set.
        if (ActivityUtils.isActivityGone(activityGetter())) return
        val intent = Intent().apply { data = uri }
        // Wrapping the Uri in an Intent and reusing code 10001 sends photo-picker results down the
        // same crop-or-deliver path as the ACTION_PICK flow.
        onActivityResult(10001, Activity.RESULT_OK, intent)
    }

    // ── Result delivery & tracking ────────────────────────────────────────────

    private fun deliverResult(uri: Uri?) {
        // Posting keeps the callback on the UI thread whatever thread the caller is on.
        ThreadUtils.runOnUiThread { invokeResultCallback(uri) }
    }

    /** 回调后清空即阅后即焚.
     * 原子操作：
     * 1. 把回调拿出来
     * 2. 执行回调
     * 3. 清空回调
     * */
    private fun invokeResultCallback(uri: Uri?) {
        // Holding the lock makes invoke-then-clear one step, so any later delivery for the same
        // request finds null and does nothing.
        synchronized(this) {
            resultCallback?.invoke(uri)
            resultCallback = null
        }
    }

    private fun trackGalleryChoose() {
        // Posted on camera launch, on gallery launch below Android 13, and on each crop start.
        EventBus.getInstance().post(
            MsgEvent(900, "gallery_choose")
        )
    }

    // ── Camera launch ─────────────────────────────────────────────────────────

    private fun launchCamera() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val storageDir = AppContext.getContext().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            )
            // createTempFile inserts a random part between prefix and suffix, making the name
            // unique. If getExternalFilesDir returns null, it falls back to the default temporary
            // directory.
            val photoFile = File.createTempFile(
                "JPEG_" + System.currentTimeMillis(), ".jpg", storageDir
            )
            // ACTION_IMAGE_CAPTURE 发给系统相机，不能用 Uri.fromFile（file://）：
            // 在 Android 7.0+ 上会抛 FileUriExposedException，必须用 FileProvider（content://）。
            cameraUri = FileProvider.getUriForFile(
                AppContext.getContext(),
                AppContext.getContext().packageName + ".fileProvider",
                photoFile
            )
            // With EXTRA_OUTPUT the full image is written to this Uri, so the result Intent
            // usually has no data and onActivityResult falls back to cameraUri.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
            // The fragment is used when present, otherwise the activity. Whichever one starts the
            // capture receives the 20001 result and must forward it here.
            fragmentGetter()?.startActivityForResult(
                takePictureIntent,
                20001
            ) ?: activityGetter().startActivityForResult(
                takePictureIntent,
                20001
            )
            trackGalleryChoose()
        } catch (e: Exception) {
            deliverResult(null)
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * 拍一张照片并回调结果 uri；若无权限则先请求。
     *
     * @param pCallBack 成功时回调 uri，取消时回调 null
     */
    fun takePhoto(
        maxWidth: Int = 512,
        maxHeight: Int = 512,
        pCallBack: ((Uri?) -> Unit)? = null
    ) {
        resultCallback = pCallBack
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        // A runtime request is made only when CAMERA is declared in the manifest and not yet
        // granted. Otherwise the capture intent is launched directly. Request code 100 is matched
        // in onRequestPermissionsResult.
        if (hasPermission(Manifest.permission.CAMERA) &&
            ContextCompat.checkSelfPermission(contextGetter(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            fragmentGetter()?.requestPermissions(
                arrayOf(Manifest.permission.CAMERA), 100
            ) ?: activityGetter().requestPermissions(
                arrayOf(Manifest.permission.CAMERA), 100
            )
            return
        }
        launchCamera()
    }

    /**
     * 从相册选一张照片并回调结果 uri；Android 13+ 使用 [ActivityResultContracts.PickVisualMedia]。
     *
     * @param pCallBack 成功时回调 uri，用户取消时回调 null
     */
    fun pickFromGallery(
        maxWidth: Int,
        maxHeight: Int,
        pCallBack: ((Uri?) -> Unit)?
    ) {
        resultCallback = pCallBack
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        // From Android 13 the photo picker is used, and its result arrives through launcher rather
        // than onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        } else {
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                )
                fragmentGetter()?.startActivityForResult(
                    photoPickerIntent, 10001
                ) ?: activityGetter().startActivityForResult(
                    photoPickerIntent, 10001
                )
                trackGalleryChoose()
            } catch (e: Exception) {
                // This failure path invokes the callback on the current thread instead of posting
                // through deliverResult.
                resultCallback?.invoke(null)
                resultCallback = null
            }
        }
    }

    /**
     * 由调用方在 Activity / Fragment 的 [onActivityResult] 中调用，将结果转发给 Chooser
     * 统一处理（裁剪、回调）。
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isPickerRequest(requestCode)) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            deliverResult(null)
            return
        }
        // Example: pickFromGallery(-1, 512) gives isCrop false, so the picked Uri is delivered
        // unchanged. takePhoto() with its defaults crops to at most 512x512.
        val isCrop = maxWidth != -1 && maxHeight != -1
        if (requestCode == UCrop.REQUEST_CROP) {
            // A missing Intent becomes an empty one, so getOutput finds no output extra and null
            // is delivered.
            val uri = UCrop.getOutput(
                data ?: Intent()
            )
            deliverResult(uri)
            return
        }
        if (requestCode == 10001) {
            if (isCrop && data != null && data.data != null) {
                // cropImage runs off the main thread and starts UCrop. The callback is left
                // waiting for the later UCrop.REQUEST_CROP result.
                ThreadUtils.runInBackground { applyGalleryIntent(data) }
            } else {
                deliverResult(data?.data)
            }
            return
        }
        if (requestCode == 20001) {
            // Camera apps writing to EXTRA_OUTPUT usually return no data, so the stored cameraUri
            // is used. If neither is present, the !! throws.
            val uri = data?.data ?: cameraUri!!
            if (isCrop) {
                ThreadUtils.runInBackground { applyCameraUri(uri) }
            } else {
                deliverResult(uri)
            }
            return
        }
        if (requestCode == 30001) {
            // Read and write grants on the crop output are revoked before it is handed to the
            // callback.
            cropResultUri?.let { AppContext.getContext().revokeUriPermission(it, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            deliverResult(cropResultUri)
            return
        }
    }

    /**
     * 由调用方在 [onRequestPermissionsResult] 中转发，处理相机权限授权后重试拍照。
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Logger2.log(TAG,"onRequestPermissionsResult requestCode = $requestCode permissions = $permissions grantResults = $grantResults")
        // Only a grant in the first result entry relaunches the camera. On denial, nothing is
        // delivered.
        if (requestCode == 100
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            launchCamera()
        }
    }

    fun setSavedName(name: String?) {
        savedName = name
    }

    /**
     * 启动 [UCrop] 裁剪 [sourceUri]，输出写入公共图片目录下的文件，返回该文件的 Uri。
     */
    fun cropImage(sourceUri: Uri): Uri {
        // Output goes to the shared public Pictures directory, created on demand, in a file named
        // after the current millisecond.
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) storageDir.mkdirs()

        val ucropFile = File(storageDir, "${System.currentTimeMillis()}.jpg")
        ucropFile.absolutePath
        val destinationUri = Uri.fromFile(ucropFile)

        val uc = UCrop.of(sourceUri, destinationUri)

        val options = UCrop.Options()

        options.setNeedSave(false)
        options.setAllowedGestures(3, 3, 3)
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(false)
        // The decoded source bitmap is limited to 512, independent of maxWidth and maxHeight.
        options.setMaxBitmapSize(512)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setStatusBarColor(Color.parseColor("#000000"))
        options.setToolbarColor(Color.parseColor("#000000"))
        options.setToolbarTitle("")
        options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"))
        uc.withOptions(options)

        /** UCrop 开始裁剪，输出宽高不会大于这个设置 */
        uc.withMaxResultSize(maxWidth, maxHeight)

        // A fragment without a context falls back to the application context. The crop result
        // returns as UCrop.REQUEST_CROP to whichever fragment or activity started it.
        fragmentGetter()?.let {
            val ctx = it.context ?: AppContext.getContext()
            uc.start(ctx, it)
        } ?: uc.start(activityGetter())

        trackGalleryChoose()
        // The Uri is returned before cropping finishes. The file is written only once UCrop
        // succeeds.
        return destinationUri
    }

}
