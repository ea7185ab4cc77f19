/*
 * Shows the device's images in a paged three-column grid and sends a picked image either to a
 * cropper or to a simple maker, then to the sticker maker. A tapped item goes through onTapItem to
 * openCropper or openSimpleMaker; the cropper and camera results come back in onActivityResult,
 * which copies the output and calls startMaker. Gallery permission state decides whether the grid
 * or an empty-state panel is shown; the same check runs in onViewCreated, after permission
 * callbacks and in onResume. The camera flow keeps its target file and URI in fields between
 * launchCamera and onActivityResult. The shared LevelHolder level carries the camera origin from
 * the capture step to the crop result.
 */
package app.mediafile

import peltarex.PeltaRexHelper2
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.base.DeepLinkRouter
import app.binding.DetailSheetBinding
import app.config2.ExperimentFlag
import app.config2.RemoteConfigLoader
import app.event.EventBus
import app.event.MsgEvent
import app.extensions.isLocalStickerUri
import app.permission.PermissionRequester
import app.permission.PermissionResult
import app.permission.PermissionType
import app.state3.LevelHolder
import app.sticker2.PermissionChecker
import app.tools.ToolsAdMaker
import webp.WebpChecker
import gallery.MediaFileEntity
import core.AppContext
import base.BaseFragment
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.paging.map
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.yalantis.ucrop.UCrop
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.gallery.mixinMediaObserver
import com.bratelio.sticker.moudle.maker.kit.StickerTemplateFragment
import com.bratelio.sticker.utils.CropUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UuidUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import log.Logger2

class GalleryEditorFragment : BaseFragment() {

    private var binding: DetailSheetBinding? = null
    var source = 0 //0 for stickers 1 for photos
    var galleryTag: String? = null
    @get:JvmName("portalArgument")
    private val portal by lazy { arguments?.getString("portal").orEmpty() }
    private val logTag by lazy { "NGallery$portal" }

    private var memeTag: String? = null
    var onFinish: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onSuccess: (() -> Unit)? = null
    private var skipResume: Boolean = false
    /**
     * Shared by the simple-maker, cropper and full-maker paths; its isFrom(1) check decides the
     * "MakePack" labels in onTapItem and resolveLabel.
     */
    var makerProcess: ToolsMakerProcess = ToolsMakerProcess.CREATOR.create()

    // 结果回调
    private var onPickResult: ((isSuccess: Boolean, stickerName: String?) -> Unit)? = null
    /**
     * Lazy, so the adapter outlives each view; onResume and reloadAdapter can refresh it even
     * before the grid is set up.
     */
    private val adapter by lazy { PhotoAdapter(this) }
    private val viewModel by viewModels<CounterViewModel>()
    /**
     * Read from the experiment flag once per fragment instance, so a flag change only takes effect
     * in a new fragment.
     */
    private val templateEnabled by lazy { ExperimentFlag.NGALLERY_TEMPLATE_ENABLED.isValueOne() }
    /**
     * Set the first time the template list is added, and not cleared in this class.
     */
    private var templateShown = false

    /**
     * Toggles the empty-state panel shown when gallery permission is missing: hide=true hides it
     * (contentLayout with templates enabled, otherwise buttonRow), and hide=false shows it and
     * fills it.
     */
    private fun drawingPlane(hide: Boolean) {
        if (hide) {
            if (templateEnabled) {
                binding?.contentLayout?.visibility = View.INVISIBLE
            } else {
                binding?.buttonRow?.visibility = View.INVISIBLE
            }
        } else {
            if (templateEnabled) {
                binding?.contentLayout?.visibility = View.VISIBLE
                // Adds the template list fragment and logs its show event only on the first
                // reveal, so repeated permission refreshes do not replace it.
                if (!templateShown) {
                    templateShown = true
                    childFragmentManager.beginTransaction().apply {
                        Analytics.logEvent("NGallery_Dlg_Template_List_Show")
                        replace(
                            R.id.contentLayout,
                            StickerTemplateFragment.newInstance().apply {
                                setClickCallback {
                                    logTemplateItemClick()
                                }
                            }
                        )
                        commit()
                    }
                }
            } else {
                binding?.buttonRow?.visibility = View.VISIBLE
                // Each remote config field is applied only when present and non-empty, so missing
                // fields keep the layout's defaults; a ratio of 0 or less is ignored.
                RemoteConfigLoader.getInstance()
                    .galleryEditorEmptyConfig
                    ?.let { config ->
                        binding?.apply {
                            config.imageRatio?.let {
                                if (it > 0f) {
                                    adContainer.setRatio(it)
                                }
                            }
                            if (!TextUtils.isEmpty(config.image)) {
                                ImageLoadUtils.loadImageWithPlaceholder(
                                    iconImage,
                                    config.image,
                                    R.drawable.ic_vip_medal
                                )
                            }
                            if (!TextUtils.isEmpty(config.action)) {
                                priceText.text = config.action
                            }
                            if (!TextUtils.isEmpty(config.title)) {
                                titleText.text = config.title
                            }
                            if (!TextUtils.isEmpty(config.subtitle)) {
                                headerText.text = config.subtitle
                            }
                        }
                    }
            }
        }
    }

    init {
        Logger2.debug("TAG", "GalleryEditorFragment has been created code = ${hashCode()}")
    }
    private fun logTemplateItemClick() {
        Analytics.logEvent("NGallery_Dlg_Template_Item_Click")
    }
    /**
     * The "Activity" portal wins over the camera level. For example, portal "Activity" with level
     * 20001 gives "activity", any other portal with level 20001 gives "camera", and everything
     * else gives "ngallery".
     */
    private fun generateClassification(): String {
        var classification = "ngallery"
        if (StringUtils.equalsText(portal, "Activity")) {
            classification = "activity"
        } else if (LevelHolder.getLevel() == 20001) {
            classification = "camera"
        }
        Logger2.debug("TAG", "generateClassification = $classification")
        return classification
    }

    /**
     * The capture target created in launchCamera; onActivityResult reads cameraUri later for the
     * simple maker or the cropper.
     */
    private var cameraFile: File? = null
    private var cameraUri: Uri? = null
    /**
     * Proceeds if some app handles the capture intent or the device reports at least one camera.
     * If the temp file cannot be created, cameraFile is null and nothing is launched.
     */
    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        context?.let { ctx ->
            if ((takePictureIntent.resolveActivity(ctx.packageManager) != null) || hasCamera()) {
                cameraFile = try {
                    Logger2.debug("GalleryEditorList", "createImageFile")
                    createImageFile()
                } catch (ex: IOException) {
                    Logger2.debug("GalleryEditorList", ex.toString())
                    null
                }
                // The camera app writes the full image to this FileProvider URI instead of
                // returning a thumbnail, so the authority must match the provider declared for
                // this package.
                val authorities = AppContext.get().packageName + ".fileProvider"
                Logger2.debug("GalleryEditorList", authorities)
                cameraFile?.also {
                    cameraUri = FileProvider.getUriForFile(
                        ctx, authorities,
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    // The same request code is used for the permission request and for this
                    // activity result, so onActivityResult recognizes the capture by
                    // REQUEST_CAMERA_PERMISSION.
                    this.startActivityForResult(takePictureIntent, REQUEST_CAMERA_PERMISSION)
                    EventBus.getInstance().post(MsgEvent(900, "gallery_choose"))
                }
            }
        }
    }

    private fun hasCamera(): Boolean {
        // Null when the fragment is detached, which gives false.
        val cameraIds = activity?.let {
            (it.getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList
        }
        if (cameraIds != null && cameraIds.isNotEmpty()) {
            return true
        }
        return false
    }

    /**
     * The output size passed to the cropper for camera captures in onActivityResult.
     */
    private var maxWidth = 512
    private var maxHeight = 512

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Produces names like JPEG_20240101_120000_<random>.jpg. If the context is null,
        // storageDir is null and createTempFile falls back to the system temp directory.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )
    }

    /**
     * Asks for the runtime permission only when PermissionChecker.hasPermission reports true for
     * CAMERA and it is not yet granted; otherwise it launches the camera at once. A granted
     * request continues in onRequestPermissionsResult.
     */
    fun requestCameraPermission() {
        context?.let {
            if (PermissionChecker.hasPermission(Manifest.permission.CAMERA) &&
                ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    REQUEST_CAMERA_PERMISSION
                )
            } else {
                launchCamera()
            }
        }
    }

    private fun setupViews() {
        binding?.apply {
            overlay.setOnClickListener(null)
            // A three-column vertical staggered grid; the item animator is removed so paging
            // refreshes do not animate item changes.
            recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = null
            adapter.setOnPhotoClickListener { item ->
                onTapItem(item)
            }
            firstCard.setOnClickListener {
                onAllowPermissionClick(it)
            }
            // Both cards lead to the same permission request path.
            secondCard.setOnClickListener {
                firstCard.callOnClick()
            }
        }
    }

    private fun observeMediaFlow() {
        // The counter must be set before collecting so the flow emits pages for the current
        // source.
        viewModel.setCounter(source)
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops a pending submit when a newer PagingData arrives, and each
            // entity is unwrapped to its MediaFile for the adapter.
            viewModel.counterFlow.collectLatest {
                adapter.submitData((it as PagingData<MediaFileEntity>).map { entity -> entity.mediaFile })
            }
        }
    }

    private fun onTapItem(item: MediaFile) {
        if (galleryTag != null) {
            Analytics.logEventWithParams("NGallery_Dlg_Item_Click", AnalyticsParams.of("Gallery"))
        }
        val uri = item.uri
        Logger2.debug("NGallery", "onTapItem uri = $uri")
        viewLifecycleOwner.lifecycleScope.launch {
            // Checked before the ad runs, so the decision below uses the tapped URI's state at tap
            // time.
            val isLocal = uri.isLocalStickerUri(requireContext())
            // Source takes precedence. For example, source 2 with makerProcess.isFrom(1) true
            // gives "MakePack", and source 2 otherwise gives "NGallery".
            val portal = when {
                source == 0 -> "Stickers"
                source == 1 -> "Photos"
                makerProcess.isFrom(1) -> "MakePack"
                else -> "NGallery"
            }
            // The chosen editor opens only inside this callback, after the preloader shows an ad
            // or runs directly.
            ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun{
                // Local sticker URIs always go to the cropper; other images go there only while
                // the simple-maker flag is at its default.
                if (isLocal || ExperimentFlag.NGALLERY_SIMPLE_MAKER_ENABLE.isDefaultValue()) {
                    openCropper(uri, item, portal)
                } else {
                    this@GalleryEditorFragment.openSimpleMaker(uri, portal)
                }
            }
        }
    }

    private fun openSimpleMaker(uri: Uri, portal: String) {
        makerProcess.openSimpleGallery(requireContext(), uri, "ngallery", "NGallery")
        (parentFragment as? GalleryContentFragment)?.dismissAllowingStateLoss()
        Analytics.logEventWithParams("SimpleMaker_Open", AnalyticsParams.of(portal))
    }

    private fun openCropper(uri: Uri, item: MediaFile, portal: String) {
        // The second argument is true only when the image is neither an animated nor a static
        // image by WebpChecker's checks.
        val cropHelper = CropUtils.createCropInCache(
            uri,
            !WebpChecker.isAnimatedImage(context, uri) &&
                !WebpChecker.isStaticImage(context, uri),
            galleryTag,
            generateClassification(),
            PeltaRexHelper2.getProcessKind(makerProcess)
        )
        // Only its non-emptiness is used later: startMaker then copies the "meme_tag" argument
        // into the maker extras.
        memeTag = item.path
        cropHelper?.start(requireContext(), this)
        Analytics.logEventWithParams("NGallery_Cut_Open", AnalyticsParams.of(portal))
    }

    private fun onAllowPermissionClick(v: View) {
        Analytics.logEventWithParams("Gallery_Permission_Allow_Click", AnalyticsParams.of(portal))
        PermissionRequester.requestFromFragment(
            fragment = this,
            fragmentManager = parentFragmentManager,
            permissionType = PermissionType.GALLERY,
            portal = "NGallery_${portal}_Allow",
            hasPrePermission = false
        ) {
            onPermissionChanged(it)
        }
    }

    /**
     * Uses the fragment's lifecycleScope rather than the view's. The gallery is reloaded only when
     * a view still exists and everything was granted, but the panel state is refreshed either way.
     */
    private fun onPermissionChanged(permissionResult: PermissionResult) {
        lifecycleScope.launch {
            if (view != null && isAdded && permissionResult.isGrantedAll) {
                refreshGallery()
            }
            refreshPermissionState()
        }
    }

    /**
     * Granted access hides the empty-state panel and shows the grid; otherwise the reverse. The
     * grid is made invisible rather than gone, so it keeps its layout space.
     */
    private fun refreshPermissionState() {
        binding?.apply {
            if (PermissionRequester.checkPermission(requireContext(), PermissionType.GALLERY).isGrantedAll) {
                drawingPlane(true)
                recyclerView.visibility = View.VISIBLE
            } else {
                drawingPlane(false)
                recyclerView.visibility = View.INVISIBLE
            }
        }
    }

    fun refreshGallery() {
        adapter.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DetailSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Dropping the binding makes every binding?.apply block a no-op until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.debug("TAG", "NGallery onActivityResult")
        // A crop result code of 1000 closes the whole gallery dialog without starting the maker.
        if (resultCode == 1000 && requestCode == UCrop.REQUEST_CROP) {
            (parentFragment as? GalleryContentFragment)?.dismissAllowingStateLoss()
            return
        }

        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val portal = data?.getStringExtra("com.yalantis.ucrop.Portal") ?: "Other"
            Analytics.logEventWithMap("NGallery_Cut_Complate", hashMapOf("portal" to portal))
            val resultUri = if (data != null) {
                // On API 34 and later the typed getParcelableExtra overload is used; older
                // versions use the deprecated untyped one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    data.getParcelableExtra("com.yalantis.ucrop.OutputUri", Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra<Uri?>("com.yalantis.ucrop.OutputUri")
                }
            } else {
                null
            }

            val isAnimProcess = data?.getBooleanExtra("com.yalantis.ucrop.animProcess", false) ?: false

            // Animated crops are copied off the main thread in processCroppedImage, but only while
            // the fragment is still attached to a live activity; otherwise the flow ends through
            // onFinish.
            if (resultUri != null && isAnimProcess) {
                if (view != null && isAdded && activity != null && !requireActivity().isFinishing) {
                    processCroppedImage(resultUri)
                    return
                } else {
                    onFinish?.invoke()
                }
                return
            }

            val uri = data?.let {
                UCrop.getOutput(it)
            }
            if (uri == null) {
                onFinish?.invoke()
                return
            }
            val activity = this.activity ?: run {
                onFinish?.invoke()
                return
            }

            // Falls back to the crop output itself if the copy fails.
            val stableUri = copyToStableFile(activity, uri) ?: uri
            // Classification and label both read the LevelHolder level, so they must be computed
            // before it is reset to -1. For example, after a camera capture (level 20001) with
            // portal "" they give "camera" and "Camera".
            val classification = generateClassification()
            val iw = resolveLabel()
            LevelHolder.setLevel(-1)
            ToolsAdMaker.TOOLS_PRELOADER.preload()
            startMaker(activity, stableUri, classification, iw)
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA_PERMISSION) {
            // With the simple maker on, the capture goes straight to it. Otherwise it is cropped
            // to 512x512 and the level is set to 20001, so the crop result is tagged as camera.
            if (ExperimentFlag.NGALLERY_SIMPLE_MAKER_ENABLE.isValueOne()) {
                cameraUri?.let {
                    ToolsAdMaker.TOOLS_PRELOADER.preload()
                    makerProcess.openSimpleGallery(requireContext(), it, "camera", "Camera")
                }
                (parentFragment as? GalleryContentFragment)?.dismissAllowingStateLoss()
            } else {
                ToolsAdMaker.TOOLS_PRELOADER.preload()
                CropUtils.createCropWithSize(cameraUri, maxWidth, maxHeight, true)?.let { crop ->
                    context?.let { crop.start(it, this) }
                }
                LevelHolder.setLevel(20001)
            }
            // Runs for both camera branches, even when cameraUri is null.
            onSuccess?.invoke()
        } else if (requestCode == 100101) {
            if (resultCode == Activity.RESULT_OK) {
                val stickerName = data?.getStringExtra("LOCAL_STICKER")
                // A missing or empty sticker name counts as a failed pick, the same as a cancelled
                // result.
                if (TextUtils.isEmpty(stickerName)) {
                    onPickResult?.let { it(false, null) }
                } else {
                    onPickResult?.let { it(true, stickerName) }
                }
            } else {
                onPickResult?.let { it(false, null) }
            }
        }
    }

    /**
     * Checks run in order, so the Activity portal beats MakePack, and both beat the ad, push_ and
     * link_ portals. For example, portal "push_x" is returned as is unless makerProcess.isFrom(1)
     * is true.
     */
    private fun resolveLabel(): String {
        return when {
            StringUtils.equalsText("Activity", portal) -> "Activity"
            makerProcess.isFrom(1) -> "MakePack"
            TextUtils.equals(portal, "AdsFB") || TextUtils.equals(portal, "AdsGG") -> portal // ads
            !TextUtils.isEmpty(portal) && (portal.startsWith(
                "push_"
            ) || portal.startsWith("link_")) -> portal

            LevelHolder.getLevel() == 20001 -> "Camera"
            else -> "NGallery"
        }
    }
    private fun processCroppedImage(resultUri: Uri) {
        // Runs in a new MainScope rather than a lifecycle scope, so it is not cancelled with the
        // view. If the copy fails or there is no current page, nothing is launched and onFinish is
        // not called.
        kotlinx.coroutines.MainScope().launch {
            val uri = resultUri.copyImageToCache() ?: return@launch
            DeepLinkRouter.getCurrentPage()?.let { currentPage ->
                val classification = generateClassification()
                val iw = resolveLabel()
                LevelHolder.setLevel(-1)
                ToolsAdMaker.TOOLS_PRELOADER.preload()
                startMaker(currentPage, uri, classification, iw)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and reads the whole stream into memory before writing
     * filesDir/ngallery/<uuid>.webp. It returns null when the stream cannot be opened or any error
     * is thrown.
     */
    private suspend fun Uri.copyImageToCache(): Uri? = withContext(Dispatchers.IO) {
        try {
            val context = AppContext.get()
            context.contentResolver.openInputStream(this@copyImageToCache)?.use { inputStream ->
                val cacheDir = File("${AppContext.get().filesDir}/ngallery/")
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }
                val cacheFile = File(cacheDir, "${UuidUtils.randomUuid()}.webp")
                cacheFile.writeBytes(inputStream.readBytes())
                Uri.fromFile(cacheFile)
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Calls onFinish after handing off to the maker, whatever launchMaker does.
     */
    private fun startMaker(activity: FragmentActivity, uri: Uri, classification: String, iw: String) {
        makerProcess.let {
            if (!TextUtils.isEmpty(memeTag)) {
                it.extras.putString("meme_tag", arguments?.getString("meme_tag"))
            }
            it.launchMaker(activity, this, uri.toString(), classification, iw)
        }
        onFinish?.invoke()
    }

    /**
     * Treats the URI path as a file path and copies that file into filesDir/ngallery under the
     * same name, overwriting an earlier copy. Any failure returns null so the caller keeps the
     * original URI.
     */
    private fun copyToStableFile(context: Context, originalUri: Uri): Uri? {
        return try {
            val originalFile = File(originalUri.path)
            val stableFile = File(context.filesDir, "ngallery/${originalFile.name}")
            originalFile.copyTo(stableFile, true)
            val stableUri = Uri.fromFile(stableFile)
            val exist = stableFile.exists()
            Logger2.debug("TAG", "stableFilePath = $stableUri exist = $exist")
            stableUri
        } catch (e: Throwable) {
            null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.debug(
            "GalleryEditorList",
            "onRequestPermissionsResult requestCode = $requestCode permissions = $permissions grantResults = $grantResults"
        )

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the first grant result is checked, since the request asks for CAMERA alone; an
            // empty array, as on a cancelled request, counts as denied.
            val isCameraPermissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

            if (isCameraPermissionGranted) {
                launchCamera()
            } else {
                Logger2.debug("GalleryEditorList", "user not allow use camera")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (skipResume) {
            skipResume = false
            return
        }
        // Reloads only when access is granted and the grid is still empty, so returning to a
        // filled grid does not reset its paging.
        if (PermissionRequester.checkPermission(requireContext(), PermissionType.GALLERY).isGrantedAll && adapter.itemCount <= 0) {
            adapter.refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeMediaFlow()
        // 监听媒体库变化
        mixinMediaObserver(
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            onChange = {
                reloadAdapter()
            }
        )
        // Passes hasPrePermission true, unlike the Allow button path. The result is handled the
        // same way through onPermissionChanged.
        PermissionRequester.requestFromFragment(
            fragment = this,
            fragmentManager = parentFragmentManager,
            permissionType = PermissionType.GALLERY,
            portal = "NGallery_${portal}_Resume",
            hasPrePermission = true
        ) {
            onResumePermission(it)
        }
        // Sets the panel and grid from the current grant state right away, without waiting for the
        // request callback.
        refreshPermissionState()
    }

    private fun onResumePermission(permission: PermissionResult) {
        onPermissionChanged(permission)
    }

    private fun reloadAdapter() {
        if (!isAdded) {
            return
        }
        adapter.refresh()
    }

    companion object {
        /**
         * Serves as the request code for both the camera permission request and the capture
         * activity.
         */
        const val REQUEST_CAMERA_PERMISSION = 20001

    }

}
