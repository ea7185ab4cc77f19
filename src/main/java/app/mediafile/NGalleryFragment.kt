/*
 * Shows a full-screen bottom sheet that opens the system image picker as soon as its view is
 * created, then sends the picked image on to an editor. A picked image goes either straight to the
 * simple maker or into a uCrop crop screen started for this fragment's result. The crop result
 * comes back through onActivityResult, where the output is copied under filesDir/ngallery and
 * passed to process.launchMaker. That call also gets a classification and entry point worked out
 * from portal, the process flags and LevelHolder. Both portal and process are only filled from
 * arguments in onViewCreated, so those values depend on it having run first.
 */
package app.mediafile

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yalantis.ucrop.UCrop
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.CropUtils
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UuidUtils
import app.base.DeepLinkRouter
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.binding.SimpleLinearBinding
import app.config2.ExperimentFlag
import app.extensions.isLocalStickerUri
import app.state3.LevelHolder
import app.tools.ToolsAdMaker
import webp.WebpChecker
import peltarex.PeltaRexHelper2
import core.AppContext
import log.Logger2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Whenever process has flag 8, closing the sheet also finishes the host activity, both through
 * onDismiss and through the crop-result branches.
 */
class NGalleryFragment : BottomSheetDialogFragment() {
    private var binding: SimpleLinearBinding? = null
    /**
     * Defaults to "Unknown" until onViewCreated reads the "portal" argument; both
     * getClassification and getEntryPoint branch on it.
     */
    private var portal: String = "Unknown"
    /**
     * Replaced by the "process" argument in onViewCreated; its flags decide the entry point and
     * whether the host activity finishes on dismissal.
     */
    private var process: ToolsMakerProcess = ToolsMakerProcess.create()

    private fun getClassification(): String {
        // The first matching branch wins, so a portal of "Activity" yields "activity" even when
        // the level is 20001; anything else falls through to "ngallery".
        val classification: String = when {
            StringUtils.equalsText(portal, "Activity") -> "activity"
            LevelHolder.getLevel() == 20001 ->  "camera"
            else -> "ngallery"
        }

        Logger2.debug("TAG", "generateClassification = $classification")
        return classification
    }

    private fun getEntryPoint(): String {
        // The first match wins: portal "push_x" with flag 1 set returns "MakePack", not "push_x".
        // Ad portals and push_/link_ portals are passed through unchanged as the entry point.
        return when {
            StringUtils.equalsText("Activity", portal) -> "Activity"
            process.hasFlag(1) -> "MakePack"
            TextUtils.equals(portal, "AdsFB") || TextUtils.equals(portal, "AdsGG") -> portal
            !TextUtils.isEmpty(portal) && (portal.startsWith("push_") || portal.startsWith("link_")) -> portal
            LevelHolder.getLevel() == 20001 -> "Camera"
            else -> "NGallery"
        }
    }

    private fun getScreenHeight(): Int {
        // Uses the full display height in pixels, so the sheet and its peek height cover the whole
        // screen.
        return AppContext.getContext().resources.displayMetrics.heightPixels
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires; the picker reports
     * no selection as a null uri.
     */
    private val pickLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onPicked(uri)
    }

    private fun launchGallery() {
        val galleryParam = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        pickLauncher.launch(galleryParam)
    }

    /**
     * Runs from the dialog's show listener. It forces the design_bottom_sheet container to screen
     * height and sets an equal peek height so the sheet opens fully expanded.
     */
    private fun configureBottomSheet(dialogInterface: DialogInterface) {
        val sheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet = sheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let { sheet ->
            sheet.setBackgroundColor(Color.TRANSPARENT)
            val targetHeight = getScreenHeight()
            sheet.layoutParams.height = targetHeight

            val behavior = BottomSheetBehavior.from(sheet)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            behavior.setPeekHeight(targetHeight)
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging the sheet down to hidden dismisses the fragment, which runs
                    // onDismiss and may finish the activity.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
            })
            view?.requestLayout()
        }
    }

    /**
     * Uses its own MainScope rather than lifecycleScope, so this work is not tied to the
     * fragment's lifecycle and keeps running after the dismissal in onActivityResult.
     */
    private fun startProcessing(outputUri: Uri) {
        val handlerScope = MainScope()
        handlerScope.launch {
            val stableFilePath = withContext(Dispatchers.IO) {
                try {
                    val inputStream = AppContext.getContext().contentResolver.openInputStream(outputUri)
                        ?: return@withContext null
                    inputStream.use { input ->
                        val folderPath = File("${AppContext.getContext().filesDir}/ngallery/")
                        if (!folderPath.exists()) {
                            folderPath.mkdirs()
                        }
                        // A random dash-free UUID keeps repeated results from overwriting each
                        // other in the ngallery folder.
                        val fileName = UuidUtils.randomUuidWithoutDashes() + ".webp"
                        val file = File(folderPath, fileName)
                        file.writeBytes(input.readBytes())
                        file.toUri()
                    }
                } catch (e: Throwable) {
                    null
                }
            }

            if (stableFilePath == null) return@launch
            // The maker is launched on whichever page DeepLinkRouter reports as current; with no
            // current page nothing happens.
            val activity = DeepLinkRouter.getCurrentPage() ?: return@launch
            // Classification and entry point must be read before LevelHolder is reset to -1, since
            // both check for level 20001.
            val classification = getClassification()
            val entryPoint = getEntryPoint()
            LevelHolder.setLevel(-1)
            process.launchMaker(
                activity, this@NGalleryFragment,
                stableFilePath.toString(),
                classification,
                entryPoint
            )
        }
    }

    private fun onPicked(uri: Uri?) {
        // No selection, or an activity that is already gone, just closes the sheet.
        if (uri == null || ActivityUtils.isActivityGone(activity)) {
            dismissAllowingStateLoss()
            return
        }
        lifecycleScope.launch {
            // Together with the experiment flag, this result picks the route: the simple maker
            // only when it is false and the flag is not at its default value, otherwise the crop
            // screen.
            val isAnimGif = uri.isLocalStickerUri(requireContext())
            // This local value shadows the portal field and is used only as the analytics
            // parameter.
            val portal = if (process.hasFlag(1)) {
                "MakePack"
            } else {
                "NGallery"
            }
            if (!isAnimGif && !ExperimentFlag.NGALLERY_SIMPLE_MAKER_ENABLE.isDefaultValue()) {
                ToolsAdMaker.TOOLS_PRELOADER.preload()
                // open simple maker
                Analytics.logEventWithParams("SimpleMaker_Open", AnalyticsParams.of(portal))
                dismissAllowingStateLoss()
                process.openSimpleGallery(requireContext(), uri, "ngallery", "NGallery")
            } else {
                ToolsAdMaker.TOOLS_PRELOADER.preload()
                // Animated WebP or GIF input passes false as the second argument to
                // createCropInCache; static images pass true.
                val isAnimWebp = WebpChecker.isAnimatedWebp(context, uri) || WebpChecker.isAnimatedGif(context, uri)
                val builder = CropUtils.createCropInCache(
                    uri, isAnimWebp.not(), getEntryPoint(),
                    getClassification(), PeltaRexHelper2.getProcessKind(process)
                )
                val activity = activity
                if (activity != null) {
                    // A null builder means no crop screen starts. Starting it with this fragment
                    // delivers the crop result to onActivityResult below.
                    builder?.start(activity, this@NGalleryFragment)
                }
                Analytics.logEventWithParams("NGallery_Cut_Open", AnalyticsParams.of(portal))
            }
        }
    }

    /**
     * Treats uri.path as a local file path and copies it to filesDir/ngallery under the same name,
     * overwriting any file already there. Any exception leaves the result null, and the caller
     * then falls back to the original uri.
     */
    private fun copyToStableFile(context: Context, uri: Uri): Uri? {
        var stableFilePath: Uri? = null
        try {
            val assetsFile = File(uri.path)
            val name = assetsFile.name
            val destFile = File(context.filesDir, "ngallery/$name")
            val outputFile = assetsFile.copyTo(destFile, true)
            stableFilePath = outputFile.toUri()

            val exist = outputFile.exists()
            Logger2.debug("TAG", "stableFilePath = $stableFilePath exist = $exist")
        } catch (_: Throwable) {}
        return stableFilePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.debug("TAG", "NGallery onActivityResult")
        // Only the uCrop request code is handled; other results are ignored.
        when (requestCode) {
            UCrop.REQUEST_CROP -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Falls back to "Other" when the crop screen sent no portal extra.
                    val portal = data?.getStringExtra("com.yalantis.ucrop.Portal") ?: "Other"
                    Analytics.logEvent("NGallery_Cut_Complate", hashMapOf("portal" to portal))
                    var outputUri: Uri? = null
                    if (data != null) {
                        // From API 34 the typed getParcelableExtra is used; older versions use the
                        // untyped call with a safe cast, so a non-Uri value becomes null.
                        outputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            data.getParcelableExtra("com.yalantis.ucrop.OutputUri", Uri::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            data.getParcelableExtra<Parcelable>("com.yalantis.ucrop.OutputUri") as? Uri
                        }
                    }

                    val isAnimProcess = data?.getBooleanExtra("com.yalantis.ucrop.animProcess", false) ?: false
                    // The animated path needs both an OutputUri extra and animProcess true.
                    // Otherwise the standard UCrop output is copied to a stable file and sent to
                    // the maker right away.
                    if (outputUri != null && isAnimProcess) {
                        // startProcessing later launches the maker with this fragment, so it only
                        // starts while the fragment is attached and its activity is not finishing.
                        if (this.view != null && isAdded &&
                            activity != null && !requireActivity().isFinishing) {
                            startProcessing(outputUri)
                        }
                    } else if (data != null) {
                        val resultUri = UCrop.getOutput(data)
                        if (resultUri != null) {
                            activity?.let { activity ->
                                val stableFilePath = copyToStableFile(activity, resultUri)
                                val targetUri = stableFilePath ?: resultUri
                                val classification = getClassification()
                                val entryPoint = getEntryPoint()
                                LevelHolder.setLevel(-1)
                                process.launchMaker(activity, this, targetUri.toString(), classification, entryPoint)
                            }
                        }
                    }
                    // The sheet closes after either branch, even when no output uri was found.
                    dismissAllowingStateLoss()
                    if (process.hasFlag(8)) {
                        activity?.finish()
                    }
                } else {
                    // A cancelled or failed crop only closes the sheet, finishing the activity
                    // under the same flag as a successful crop.
                    dismissAllowingStateLoss()
                    if (process.hasFlag(8)) {
                        activity?.finish()
                    }
                }
            }
            else -> {}
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Full-height setup waits for the show event, when the dialog's bottom sheet container can
        // be found.
        dialog.setOnShowListener { dialogInterface -> configureBottomSheet(dialogInterface) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is held only between onCreateView and onDestroyView, which clears it.
        binding = SimpleLinearBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (process.hasFlag(8)) {
            activity?.finish()
        }
    }

    /**
     * Reapplies the transparent background and full-height peek each time the fragment starts;
     * only configureBottomSheet also expands the sheet and adds the hide callback.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            val bottomSheet = it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet.setBackgroundResource(android.R.color.transparent)
            val targetHeight = getScreenHeight()
            bottomSheet.layoutParams.height = targetHeight
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.setPeekHeight(targetHeight)
            view?.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("meme_tag")
        // Both fields are set before launchGallery, so later entry-point and classification checks
        // see the real arguments.
        portal = arguments?.getString("portal") ?: "Unknown"
        @Suppress("DEPRECATION")
        process = arguments?.getParcelable<ToolsMakerProcess>("process") ?: ToolsMakerProcess.create()
        // The picker opens on every view creation, so a recreated view opens it again.
        launchGallery()
    }

    init {
        Logger2.debug("TAG", "GalleryContentFragment has been created code = ${hashCode()}")
    }
}
