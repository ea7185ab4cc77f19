/*
 * Runs a camera screen that records a face sticker: CameraX shows a live preview while a
 * face-detector processor draws the selected style onto an overlay, and a RecordController turns
 * the captured result into a file path. The camera provider arrives through a ViewModel observer,
 * and every change of style, lens, permission or resume goes through rebindCamera, which rebuilds
 * the preview and analysis use cases and a fresh detector. RecordController callbacks switch the
 * UI between idle, recording, recorded and success layouts. On success the user either opens the
 * DIY editor with the file or saves it as a local sticker and leaves.
 */
package com.bratelio.sticker.moudle.maker.faceSticker

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.annotation.KeepName
import com.calrolin.common.utils.DisplayUtils
import com.dratetia.personal.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import gh.CameraViewModel
import gh.FaceDetector
import app.analytics2.Analytics
import ih.FaceDetectorProcessor
import app.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qb.FaceStickerBinding
import java.lang.ref.WeakReference
import app.sticker2.LocalStickerHelper
import core.AppContext
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.UuidUtils
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.bratelio.sticker.utils.ToastUtils
/**
 * Each show*State method sets the visibility of the same group of views, so a new view added to
 * the layout must be set in all four to keep the states consistent.
 */
@KeepName
class FaceStickerActivity : BaseActivity(), RecordController.Listener {
    private lateinit var binding: FaceStickerBinding

    /**
     * Kept so bindPreviewUseCase can unbind the previous Preview before binding a new one.
     */
    private var preview: Preview? = null

    /**
     * Null until the CameraViewModel observer delivers it; every bind path returns early while it
     * is null, so no camera work happens before then.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    private var camera: Camera? = null

    private lateinit var recordController: RecordController

    /**
     * Kept so bindAnalysisUseCase can unbind the old analyzer before replacing it.
     */
    private var imageAnalysis: ImageAnalysis? = null

    /**
     * Replaced on every rebind and stopped on pause, on destroy and before replacement, so only
     * one detector processes frames.
     */
    private var faceDetector: FaceDetector? = null

    /**
     * Set when a new ImageAnalysis is built; the first frame it receives sizes the overlay and
     * clears it.
     */
    private var pendingSizeUpdate = false

    /**
     * Starts at 0, which CameraX defines as LENS_FACING_FRONT, so the screen opens on the front
     * camera.
     */
    private var lensFacing: Int = 0

    private lateinit var cameraSelector: CameraSelector

    /**
     * Stops onResume from asking for the camera permission again on every resume; it is cleared
     * after one request and set again only when the user picks Setting in the denial dialog.
     */
    private var canRequestPermission: Boolean = true

    /**
     * Any style callback stores the style and rebuilds the camera, because the detector is built
     * with the style and its frame bitmap; analytics fire only when select is true.
     */
    private val styleAdapter = FaceStickerAdapter { select, style ->
        selectedStyle = style
        if (select) {
            Analytics.track("FaceSticker_Style_Click", mapOf("portal" to style.styleName))
        }
        rebindCamera()
    }

    /**
     * Reassigned in onCreate, where prepareMaterials is called on it before any detector uses it.
     */
    private var selectedStyle: FaceStickerStyle = styleAdapter.currentStyle()

    /**
     * Taken when the activity object is created; the no-face hint is held back for the first 1000
     * ms after that.
     */
    private var startTimeMillis = System.currentTimeMillis()

    /**
     * Registered as a property initializer so it exists before the activity starts, as the result
     * API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            Analytics.logEvent("Camera_Permission_Succ")
            rebindCamera()
        } else {
            showPermissionDialog()
        }
    }

    companion object {
        /**
         * Set only when the user opens the DIY editor, so closeCurrent can finish this screen
         * later; the weak reference keeps the static field from holding the activity alive.
         */
        private var activityRef: WeakReference<FaceStickerActivity>? = null

        fun start(context: Context) {
            ContextCompat.startActivity(context, Intent(context, FaceStickerActivity::class.java), null)
        }

        @JvmStatic
        fun closeCurrent() {
            // Runs finish on the main dispatcher whatever thread calls closeCurrent, then clears
            // the reference so a second call does nothing.
            MainScope().launch {
                activityRef?.get()?.finish()
                activityRef = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("CameraXLivePreview", "onCreate")

        // Must exist before the first rebind, which can come from onResume or the provider
        // observer.
        cameraSelector =
            CameraSelector.Builder().requireLensFacing(lensFacing).build()

        binding = FaceStickerBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        binding.close.setOnClickListener {
            finish()
        }

        // 相机视图重录
        binding.cancelRecord.setOnClickListener {
            // Resets the controller first so its state no longer reads as recording before the
            // idle layout returns.
            recordController.reset()
            showIdleState()
        }

        // Created after setContentView because it takes the preview and overlay views from the
        // inflated binding.
        recordController = RecordController(
            binding.previewView,
            binding.graphicOverlay,
            lifecycleScope
        ).also {
            it.setListener(this)
        }

        findViewById<ImageView>(R.id.facing_switch).setOnClickListener {
            // The lens toggle does nothing until the provider has arrived.
            cameraProvider ?: return@setOnClickListener
            val newLensFacing =
                if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
            val newCameraSelector = CameraSelector.Builder()
                .requireLensFacing(newLensFacing)
                .build()
            // hasCamera may throw CameraInfoUnavailableException; both that and a missing lens
            // fall through to the toast, leaving lensFacing and cameraSelector unchanged.
            try {
                if (cameraProvider!!.hasCamera(newCameraSelector)) {
                    lensFacing = newLensFacing
                    cameraSelector = newCameraSelector
                    rebindCamera()
                    return@setOnClickListener
                }
            } catch (e: CameraInfoUnavailableException) {
                // Falls through
            }
            // Shows the numeric lens constant, for example 1 when switching to the back lens.
            Toast.makeText(
                applicationContext,
                "This device does not have lens with facing: $newLensFacing",
                Toast.LENGTH_SHORT
            )
                .show()
        }

        // isFastClick drops repeated taps so startRecord is not called twice in quick succession.
        binding.recordStart.setOnClickListener {
            // 防止快速点击
            if (ActivityUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            recordController.startRecord()
        }

        binding.recordStop.setOnClickListener {
            if (ActivityUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            recordController.stopRecord()
        }

        binding.resultTag.setOnClickListener {
        }

        // Adds 34dp before the first item and after the last. With 5 items, position 0 gets left
        // 34dp, position 4 gets right 34dp, and positions 1 to 3 get none; with one item only the
        // first branch runs, so it gets left padding only.
        val spaceItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DisplayUtils.dp2px(34f)
                    outRect.right = DisplayUtils.dp2px(0f)
                } else if (parent.getChildAdapterPosition(view) ==
                    (binding.styleList.adapter?.itemCount ?: 0) - 1
                ) {
                    outRect.left = DisplayUtils.dp2px(0f)
                    outRect.right = DisplayUtils.dp2px(34f)
                } else {
                    outRect.left = DisplayUtils.dp2px(0f)
                    outRect.right = DisplayUtils.dp2px(0f)
                }
            }
        }
        binding.styleList.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.styleList.adapter = styleAdapter
        // Read again after the adapter is attached, and its materials are prepared before any
        // detector uses them.
        selectedStyle = styleAdapter.currentStyle()
        selectedStyle.prepareMaterials()
        binding.styleList.addItemDecoration(spaceItemDecoration)

        // Sets the starting layout before any record callback can arrive.
        showIdleState()

        val drawable = binding.guideAnim.drawable as? AnimatedVectorDrawable
        drawable?.start()

        val viewModelProvider = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        // The provider arrives asynchronously; storing it and rebinding here is what first shows
        // the camera if onResume ran earlier while it was still null.
        viewModelProvider[CameraViewModel::class.java].getCameraProvider().observe(this) { provider ->
            this.cameraProvider = provider
            rebindCamera()
        }

        // 统计打开编辑页
        Analytics.logEvent("FaceSticker_Maker_Open")
    }

    override fun onResume() {
        super.onResume()
        // Only a denied permission triggers the request, and only once until the dialog re-enables
        // it; when granted, every resume rebuilds the camera, which replaces the detector stopped
        // in onPause.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_DENIED
        ) {
            if (canRequestPermission) {
                // 请求相机权限
                Analytics.logEvent("Camera_Permission_Request")
                permissionLauncher.launch(android.Manifest.permission.CAMERA)
                canRequestPermission = false
            }
        } else {
            rebindCamera()
        }
    }

    private fun rebindCamera() {
        // Unbinds every use case, then binds preview before analysis; each bind method also
        // unbinds its own old use case, so it is safe to call either alone.
        val provider = cameraProvider ?: return
        provider.unbindAll()
        bindPreviewUseCase()
        bindAnalysisUseCase()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the detector so it stops working once the activity is gone.
        faceDetector?.stop()
    }

    override fun onPause() {
        super.onPause()
        // The detector stopped here is replaced when onResume calls rebindCamera again.
        faceDetector?.stop()
    }

    private fun bindAnalysisUseCase() {
        val cameraProvider = this.cameraProvider ?: return
        imageAnalysis?.also {
            cameraProvider.unbind(it)
        }

        // The old detector is stopped before the new one is built, so the two never run together.
        faceDetector?.stop()
        try {
            val optionBuilder = FaceDetectorOptions.Builder()
                .setLandmarkMode(2)
                .setContourMode(2)
                .setClassificationMode(1)
                .setPerformanceMode(1)
                .setMinFaceSize(0.4f)
            // The callback receives the number of faces found in each frame and drives the hint
            // once 1000 ms have passed since creation; while the controller reports state 2 or 3
            // the hint stays hidden, otherwise it shows only when faceCount is 0.
            faceDetector = FaceDetectorProcessor(
                this,
                lensFacing,
                selectedStyle,
                optionBuilder.build()
            ) { faceCount ->
                // 录制中隐藏提示，否则按是否检测到人脸显示提示
                if ((System.currentTimeMillis() - startTimeMillis) >= 1000) {
                    if (recordController.currentState() == 2 || recordController.currentState() == 3) {
                        binding.hint.visibility = View.INVISIBLE
                    } else {
                        // Sets the view through lifecycleScope, which runs on the main thread and
                        // is cancelled when the activity is destroyed.
                        lifecycleScope.launch {
                            binding.hint.visibility =
                                if (faceCount == 0) View.VISIBLE else View.INVISIBLE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // If building the detector fails, no analysis use case is bound on this pass, so only
            // the preview runs.
            return
        }
        // The frame comes from the current style, so a style change needs a rebuilt detector to
        // show its frame.
        faceDetector!!.setFrame(selectedStyle.frameBitmap)

        val builder = ImageAnalysis.Builder()
        // A null size leaves CameraX to choose the analysis resolution.
        val targetAnalysisSize = CameraSizeHelper.getTargetResolution(this, lensFacing)
        if (targetAnalysisSize != null) {
            builder.setTargetResolution(targetAnalysisSize)
        }
        imageAnalysis = builder.build()
        pendingSizeUpdate = true

        // The analyzer can then be assigned to the instance
        imageAnalysis!!.setAnalyzer(ContextCompat.getMainExecutor(this)) { imageProxy ->
            if (pendingSizeUpdate) {
                // Front camera frames are mirrored, so the overlay is told to flip what it draws.
                val isImageFlipped = lensFacing == CameraSelector.LENS_FACING_FRONT
                val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                // For 90 or 270 degrees the buffer is sideways, so width and height are swapped; a
                // 640x480 frame at 90 degrees sizes the overlay as 480x640.
                if (rotationDegrees == 0 || rotationDegrees == 180) {
                    binding.graphicOverlay.setImageSize(imageProxy.width, imageProxy.height, isImageFlipped)
                } else {
                    binding.graphicOverlay.setImageSize(imageProxy.height, imageProxy.width, isImageFlipped)
                }
                pendingSizeUpdate = false
            }

            try {
                // ML Kit failures are only logged, so one bad frame does not stop the analyzer.
                faceDetector!!.process(imageProxy, binding.graphicOverlay)
            } catch (e: MlKitException) {
                Log.e("CameraXLivePreview", "Failed to process image. Error: " + e.localizedMessage)
            }
        }

        // Bound with the same selector as the preview so both use cases use the same lens.
        cameraProvider.bindToLifecycle(this, this.cameraSelector, imageAnalysis)
    }

    private fun bindPreviewUseCase() {
        val cameraProvider = this.cameraProvider ?: return
        // Unbinds only the old Preview, so a bound analysis use case stays in place.
        if (preview != null) {
            cameraProvider.unbind(preview)
        }

        val builder = Preview.Builder()
        val targetResolution = CameraSizeHelper.getTargetResolution(this, lensFacing)
        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution)
        }

        preview = builder.build()
        // Connects the new Preview to the on-screen PreviewView; without it no frames are drawn.
        preview!!.setSurfaceProvider(binding.previewView.surfaceProvider)

        camera =
            cameraProvider.bindToLifecycle(
                this,
                this.cameraSelector,
                preview
            )
    }

    private fun openAppSettings() {
        // Opens this app's system details page, where the user can grant the camera permission by
        // hand.
        val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        appSettingsIntent.data = uri
        startActivity(appSettingsIntent)
    }

    private fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this)
            .setTitle("Permission Denied")
            .setMessage("You have denied camera permission. If you wish to use this feature, please grant camera permission.")

        // Re-enabling the request lets the next onResume ask again if the user returns without
        // granting.
        builder.setPositiveButton("Setting") { _, _ ->
            openAppSettings()
            canRequestPermission = true
        }

        // Declining closes the screen, since it cannot work without the camera.
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
            finish()
        }

        // Not cancelable, so the user must choose Setting or Cancel.
        val alertDialog = builder
            .setCancelable(false)
            .show()

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(getColor(R.color.colorAccent))
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(Color.parseColor("#CCCCCC"))
    }

    /**
     * Shown from onRecordStop with the captured image before the success state; the style list and
     * both record buttons are hidden, so no new recording can start.
     */
    private fun showRecordedState(path: String) {
        binding.close.visibility = View.INVISIBLE
        binding.cancelRecord.visibility = View.VISIBLE
        binding.recordLayout.visibility = View.VISIBLE
        binding.facingSwitch.visibility = View.INVISIBLE

        binding.resultLayout.visibility = View.VISIBLE
        binding.styleList.visibility = View.INVISIBLE
        binding.recordStart.visibility = View.INVISIBLE
        binding.recordStop.visibility = View.INVISIBLE
        binding.resultTag.visibility = View.VISIBLE
        binding.resultLabel.visibility = View.VISIBLE

        ImageLoadUtils.loadImage(binding.resultImage, path)
        binding.done.visibility = View.INVISIBLE
        binding.reshoot.visibility = View.INVISIBLE
        binding.recordingLayout.visibility = View.INVISIBLE
        binding.toDiy.visibility = View.INVISIBLE
        binding.idleLayout.visibility = View.INVISIBLE
    }

    /**
     * Swaps start for stop and hides the style list and lens toggle, so neither can change while
     * recording.
     */
    private fun showRecordingState() {
        binding.recordIcon.setImageResource(R.drawable.face_sticker_record_start)
        binding.close.visibility = View.INVISIBLE
        binding.cancelRecord.visibility = View.VISIBLE
        binding.recordLayout.visibility = View.VISIBLE
        binding.facingSwitch.visibility = View.INVISIBLE

        binding.resultLayout.visibility = View.INVISIBLE
        binding.styleList.visibility = View.INVISIBLE
        binding.recordStart.visibility = View.INVISIBLE
        binding.recordStop.visibility = View.VISIBLE
        binding.resultTag.visibility = View.INVISIBLE
        binding.resultLabel.visibility = View.INVISIBLE
        binding.done.visibility = View.INVISIBLE
        binding.reshoot.visibility = View.INVISIBLE
        binding.recordingLayout.visibility = View.VISIBLE
        binding.toDiy.visibility = View.INVISIBLE
        binding.idleLayout.visibility = View.INVISIBLE
    }

    /**
     * The only state with the style list, lens toggle and start button visible; cancel, reshoot
     * and record failures all return here.
     */
    private fun showIdleState() {
        binding.close.visibility = View.VISIBLE
        binding.cancelRecord.visibility = View.INVISIBLE
        binding.recordLayout.visibility = View.VISIBLE
        binding.facingSwitch.visibility = View.VISIBLE

        binding.resultLayout.visibility = View.INVISIBLE
        binding.styleList.visibility = View.VISIBLE
        binding.recordStart.visibility = View.VISIBLE
        binding.recordStop.visibility = View.INVISIBLE
        binding.resultTag.visibility = View.INVISIBLE
        binding.resultLabel.visibility = View.INVISIBLE
        binding.done.visibility = View.INVISIBLE
        binding.reshoot.visibility = View.INVISIBLE
        binding.recordingLayout.visibility = View.INVISIBLE
        binding.toDiy.visibility = View.INVISIBLE
        binding.idleLayout.visibility = View.VISIBLE
    }

    /**
     * Hides recordLayout but leaves recordStart and recordStop as the recording state left them.
     */
    private fun showRecordSuccessState() {
        binding.close.visibility = View.INVISIBLE
        binding.cancelRecord.visibility = View.VISIBLE
        binding.recordLayout.visibility = View.INVISIBLE
        binding.facingSwitch.visibility = View.INVISIBLE

        binding.resultLayout.visibility = View.VISIBLE
        binding.styleList.visibility = View.INVISIBLE
        binding.resultTag.visibility = View.INVISIBLE
        binding.resultLabel.visibility = View.INVISIBLE
        binding.done.visibility = View.VISIBLE
        binding.reshoot.visibility = View.VISIBLE
        binding.recordingLayout.visibility = View.INVISIBLE
        binding.toDiy.visibility = View.VISIBLE
        binding.idleLayout.visibility = View.INVISIBLE
    }

    override fun onRecordStart() {
        Analytics.logEvent("FaceSticker_Record_Start")
        // 切换状态
        showRecordingState()
    }

    /**
     * Success needs state 0 and a non-empty path in info; state 1 means the recording was too
     * short and any other failure shows a generic error. The click listeners are set again on each
     * success so they use this recording's path.
     */
    override fun onRecordEnd(state: Int, info: String?) {
        binding.facingSwitch.visibility = View.INVISIBLE
        if (state == 0 && !TextUtils.isEmpty(info)) {
            Analytics.logEvent("FaceSticker_Record_Succ")
            showRecordSuccessState()
            ImageLoadUtils.loadImage(binding.resultImage, info)
            binding.toDiy.setOnClickListener {
                Analytics.logEvent("FaceSticker_ToDIY_Click")
                val mar = ToolsMakerProcess.getInstance()
                val toPath = "file://${info!!}"
                mar.openEditor(this, null, toPath, "facesticker", "FaceSticker")
                // Set after opening the editor so closeCurrent can later finish this screen.
                activityRef = WeakReference(this)
            }
            binding.done.setOnClickListener {
                Analytics.logEvent("FaceSticker_Done_Click")
                // Copies the result to a new name, sticker_ plus a random id plus .webp, on the IO
                // dispatcher. A failed copy shows a toast and yields null, so the apply block is
                // skipped and the user can tap Done again; on success the sticker is registered,
                // handed to makeStickers as a one-item list and the screen finishes.
                lifecycleScope.launch {
                    // The copy runs off the main thread. The relative outPath is returned only
                    // when the copy succeeded.
                    withContext(Dispatchers.IO) {
                        val fileName = "sticker_${UuidUtils.randomUuidWithoutDashes()}"
                        val outPath = "$fileName.webp"
                        if (!FileUtils.copyFileByPath(
                                info,
                                outPath
                            )
                        ) {
                            ToastUtils.show(AppContext.get(), "Save failed, please try again!")
                            return@withContext null
                        }
                        outPath
                    }?.apply {
                        LocalStickerHelper.addLocalSticker(this)
                        LocalStickerHelper.insertNewSticker(this)
                        LocalStickerHelper.recordSticker(this, "facesticker", null, null, null)
                        val mar = ToolsMakerProcess.getInstance()
                        mar.makeStickers(
                            this@FaceStickerActivity,
                            arrayListOf(this), arrayListOf(), arrayListOf(),
                            "facesticker", "FaceSticker", null, null, null
                        )
                        finish()
                    }
                }
            }
            // Resets the controller and returns to idle so a new recording can start.
            binding.reshoot.setOnClickListener {
                Analytics.logEvent("FaceSticker_Reshoot_Click")
                recordController.reset()
                showIdleState()
            }
        } else {
            // Every failure returns to the idle layout before the toast.
            showIdleState()
            if (state == 1) {
                ToastUtils.show(this, "Recording time is to short")
            } else {
                ToastUtils.show(this, "Error, Please try again later")
            }
        }
    }

    /**
     * Progress below 0.33 keeps the start icon; 0.5, for example, switches to
     * face_sticker_record_doing2.
     */
    override fun onRecordProgress(progress: Float) {
        binding.recordProgress.setProgress(progress)
        if (progress < 0.33f) {
            binding.recordIcon.setImageResource(R.drawable.face_sticker_record_start)
        } else {
            binding.recordIcon.setImageResource(R.drawable.face_sticker_record_doing2)
        }
    }

    /**
     * Shows the recorded layout with the image at path, ahead of the success or failure result
     * from onRecordEnd.
     */
    override fun onRecordStop(path: String) {
        showRecordedState(path)
    }
}
