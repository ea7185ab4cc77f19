/*
 * Hosts the Compose gallery page and carries images from camera capture or cropping into the
 * sticker maker. Gallery permission requests from the page come back through
 * activityResultCallback, which reports the grant to the registered callback and refreshes the
 * view model. A camera shot is written to a FileProvider-backed temp file. On return it goes
 * either to a 512x512 uCrop session or straight to the simple gallery, depending on an experiment
 * flag. Crop results are copied into filesDir/ngallery before the maker opens. LevelHolder is
 * shared state here: it is set to CAMERA_REQUEST_CODE before a camera crop, then read and reset to
 * -1 after the crop, to label the source.
 */
package com.bratelio.sticker.moudle.maker.kit

import core.AppContext
import app.analytics2.Analytics
import app.config2.ExperimentFlag
import app.event.EventBus
import app.event.MsgEvent
import app.feed.GalleryPagingViewModel
import app.feed.ScannerImageData
import feed.kitMainCenterGalleryPage
import app.permission.PermissionRequester
import app.permission.PermissionResult
import app.permission.PermissionType
import app.state3.LevelHolder
import theme.AppTheme
import app.tools.ToolsAdMaker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.CropUtils
import com.bratelio.sticker.utils.UuidUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger

class KitMainCenterGalleryFragment : Fragment() {
    /**
     * Updated by the Compose page's onItemSelected lambda.
     */
    private var selectedItem: ScannerImageData? = null
    /**
     * Registered through setCallback and invoked with true only when every requested gallery
     * permission was granted.
     */
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * Invoked at the end of every successful crop result, whichever branch ran.
     */
    private var onFinished: (() -> Unit)? = null
    private val viewModel: GalleryPagingViewModel by viewModels()
    /**
     * Set by openCamera. cameraUri must still hold the capture target when the camera result
     * arrives, because the captured image is read from it rather than from the result intent.
     */
    private var cameraFile: File? = null
    private var cameraUri: Uri? = null
    /**
     * Size bounds passed to CropUtils for camera images only.
     */
    private var maxWidth = 512
    private var maxHeight = 512
    /**
     * Returns false when the fragment has no activity or the device reports no camera ids.
     */
    private fun hasCamera(): Boolean {
        val cameraManager = activity?.let { it.getSystemService(Context.CAMERA_SERVICE) as CameraManager }
        val cameraIdList = cameraManager?.cameraIdList
        return cameraIdList?.isNotEmpty() == true
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // createTempFile adds a random suffix after the timestamp prefix, so two shots in the same
        // second still get distinct files. A null storageDir falls back to the system temp
        // directory.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file: File = File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
        return file
    }

    /**
     * Runs for every gallery permission result. It inverts the current loading value, for example
     * false becomes true, so observers of the flow see a change.
     */
    private val activityResultCallback = { result: PermissionResult ->
        if (result.isGrantedAll) {
            callback?.invoke(true)
        } else {
            callback?.invoke(false)
        }
        viewModel.emitRoute()
        lifecycleScope.launch {
            val value = viewModel.loading.value
            viewModel.loading.emit(!value)
        }
    }

    // Copies the picked image into the app's own storage, then opens the maker with the copy.
    private fun openMakerFromUri(uri: Uri) {
        // Uses the view lifecycle scope, so the work is cancelled when the view is destroyed. It
        // must only be called while a view exists; the crop handler checks this first.
        viewLifecycleOwner.lifecycleScope.launch {
            val stablePath = withContext(Dispatchers.IO) {
                // A stream that fails to open, returns null, or hits any read or write error makes
                // the whole block yield null, and the launch then ends without opening the maker.
                runCatching {
                    val bytes = AppContext.get().contentResolver.openInputStream(uri)
                        ?.use { it.readBytes() }
                        ?: return@withContext null
                    val ngalleryDir = File("${AppContext.get().filesDir}/ngallery/")
                    if (!ngalleryDir.exists()) {
                        ngalleryDir.mkdirs()
                    }
                    // Each call writes a new randomly named file, so repeated picks never
                    // overwrite each other.
                    val stableFile = File(ngalleryDir, UuidUtils.randomUuidWithoutDashes() + ".webp")
                    stableFile.writeBytes(bytes)
                    Uri.fromFile(stableFile)
                }.getOrNull()
            } ?: return@launch
            // The activity is checked again after the IO switch, because the fragment may have
            // detached while copying.
            val activity = activity ?: return@launch
            val process = ToolsMakerProcess.create()
            process.setSource("NGallery")
            process.openFromGallery(activity, null, stablePath.toString(), "ngallery", "NGallery")
        }
    }

    /**
     * Copies the uCrop output file into filesDir/ngallery under the same name, overwriting any
     * existing copy. Any failure returns null, and the caller then keeps the original crop uri.
     */
    private fun copyToStableUri(context: Context, cropedUri: Uri): Uri? {
        return runCatching {
            val src = File(cropedUri.path)
            val dst = File(context.filesDir, "ngallery/" + src.name)
            src.copyTo(dst, true)
            val dstUri = Uri.fromFile(dst)
            Logger.d("TAG", "stableFilePath = $dstUri exist = ${dst.exists()}")
            dstUri
        }.getOrNull()
    }

    /**
     * Called directly or after a camera permission grant. It gives up only when no activity
     * resolves the capture intent and no camera is present. If the temp file cannot be created,
     * nothing is launched.
     */
    fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val context = context ?: return
        if (intent.resolveActivity(context.packageManager) == null && !hasCamera()) {
            return
        }

        cameraFile = try {
            Logger.d("KitMainGallery", "createImageFile")
            createImageFile()
        } catch (ex: IOException) {
            Logger.d("KitMainGallery", ex.toString())
            null
        }
        // The authority must match the FileProvider declared for this package, otherwise
        // getUriForFile throws.
        val providerId = AppContext.get().packageName + ".fileProvider"
        Logger.d("KitMainGallery", providerId)
        cameraFile?.let { file ->
            cameraUri = FileProvider.getUriForFile(
                context, providerId,
                file,
            )
            // With EXTRA_OUTPUT the camera writes the full image into cameraFile, so the camera
            // branch later reads cameraUri instead of the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)

            startActivityForResult(intent, CAMERA_REQUEST_CODE)
            EventBus.getInstance().post(MsgEvent(900, "gallery_choose"))
        }
    }

    fun setCallback(callback: (isAllowedPermission: Boolean) -> Unit) {
        this.callback = callback
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("TAG", "NGallery onActivityResult")
        // Crop results arrive here because the camera branch starts uCrop with this fragment as
        // the result target.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val portal = data?.getStringExtra("com.yalantis.ucrop.Portal") ?: "Other"
            Analytics.logEvent(
                "NGallery_Cut_Complate",
                hashMapOf("portal" to portal)
            )
            // From API 34 the typed getParcelableExtra is used. Older versions use the untyped
            // call, and a non-Uri value becomes null.
            val cropedUri: Uri? = data?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    it.getParcelableExtra("com.yalantis.ucrop.OutputUri", Uri::class.java)
                } else {
                    it.getParcelableExtra<Parcelable>("com.yalantis.ucrop.OutputUri") as? Uri
                }
            }
            val gson = Gson()
            val textStyle = data?.getStringExtra("com.yalantis.ucrop.TextStyleUri")
            val materialJson: Material? = if (textStyle == null) null else gson.fromJson(textStyle, Material::class.java)
            val animProcess = data?.getBooleanExtra("com.yalantis.ucrop.animProcess", false) ?: false
            // Branch order matters. An animated crop with an output uri takes the byte-copy path.
            // Any other non-null intent opens the full maker. With a null intent no maker opens,
            // but onFinished still runs.
            when {
                cropedUri != null && animProcess -> {
                    // openMakerFromUri needs viewLifecycleOwner, so it runs only with a live view
                    // and an activity that is not finishing.
                    if (view != null && isAdded && activity != null && !requireActivity().isFinishing) {
                        openMakerFromUri(cropedUri)
                    }
                }

                data != null -> {
                    val resultUri = UCrop.getOutput(data)
                    resultUri?.let { sourceUri ->
                        val activity = activity ?: return@let
                        val processedUri = copyToStableUri(activity, sourceUri) ?: sourceUri
                        // For example, a camera shot sets the level to 20001 before cropping, so
                        // the pair becomes camera/Camera. Any other level gives ngallery/NGallery.
                        // Resetting to -1 keeps a later gallery crop from being tagged as camera.
                        val (source, side) = if (LevelHolder.getLevel() == CAMERA_REQUEST_CODE) "camera" to "Camera" else "ngallery" to "NGallery"
                        LevelHolder.setLevel(-1)
                        val process = ToolsMakerProcess.create()
                        process.setSource("NGallery")
                        process.addFlags(2)
                        process.openMaker(
                            activity, null, processedUri.toString(), materialJson,
                            source, side
                        )
                    }
                }
            }
            onFinished?.invoke()
        } else if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            // Flag off runs the crop flow; flag on skips cropping and opens the simple gallery
            // with the raw capture.
            if (!ExperimentFlag.NGALLERY_SIMPLE_MAKER_ENABLE.isValueOne()) {
                ToolsAdMaker.TOOLS_PRELOADER.preload()
                // createCropWithSize may return null, in which case no crop starts, but the level
                // is still set.
                val uCrop = CropUtils.createCropWithSize(cameraUri, maxWidth, maxHeight, true)
                context?.let {
                    uCrop?.start(it, this)
                }
                LevelHolder.setLevel(CAMERA_REQUEST_CODE)
            } else {
                cameraUri?.let { fileUri ->
                    ToolsAdMaker.TOOLS_PRELOADER.preload()
                    ToolsMakerProcess.create().openSimpleGallery(requireContext(), fileUri, "camera", "Camera")
                }
                Analytics.logEvent(
                    "SimpleMaker_Open",
                    hashMapOf("portal" to "MakeListCamera")
                )
            }
        }
    }

    /**
     * The page asks for permissions through the lambda below, which requests GALLERY permission
     * and sends the result to activityResultCallback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposing with the view tree lifecycle ties the composition to the fragment view
            // rather than to the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    kitMainCenterGalleryPage(
                        fragment = this@KitMainCenterGalleryFragment,
                        activityResultCallback = { portal: String, requestFlag: Boolean ->
                            PermissionRequester.requestFromFragment(
                                this@KitMainCenterGalleryFragment,
                                parentFragmentManager,
                                PermissionType.GALLERY,
                                portal,
                                requestFlag
                            ) { result -> activityResultCallback(result) }
                        },
                        viewModel = viewModel,
                        onItemSelected = { selectedItem = it }
                    )
                }
            }
        }
    }

    companion object {
        fun newInstance() = KitMainCenterGalleryFragment()
        /**
         * One value serves as the camera activity request code, the permission request code, and
         * the LevelHolder marker for camera-origin crops.
         */
        private const val CAMERA_REQUEST_CODE = 20001
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only CAMERA_REQUEST_CODE is handled. An empty result array, as after a cancelled dialog,
     * counts as denied, the same as a refusal.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Logger.d("KitMainGallery", "onRequestPermissionsResult requestCode = $requestCode permissions = $permissions grantResults = $grantResults")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Logger.d("KitMainGallery", "user not allow use camera")
                } else {
                    openCamera()
                }
            }
        }
    }

    /**
     * Runs every time the fragment resumes, including on return from the camera, cropper or maker.
     */
    override fun onResume() {
        super.onResume()
        viewModel.emitRoute()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
