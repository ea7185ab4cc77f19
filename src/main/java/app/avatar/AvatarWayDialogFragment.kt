/*
 * Shows a bottom sheet with two tap targets: one takes a camera photo and the other picks a
 * gallery image cropped to cropWidth by cropHeight, both through a PhotoChooser that depends on
 * this fragment forwarding activity and permission results to it. When a URI comes back, the image
 * is decoded and written as a timestamped webp in a temp folder on Dispatchers.IO while a progress
 * dialog is shown. The URI string and the saved path are then posted to the parent fragment
 * manager under "RESULT_KEY", and the sheet dismisses. A null or empty URI dismisses the sheet
 * without posting anything.
 */
package app.avatar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.binding.FlowLayoutBinding
import app.dialog2.ProgressDialog2
import app.mediafile.PhotoChooser
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.FileUtils
import com.bratelio.sticker.utils.StringUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2

class AvatarWayDialogFragment : BottomSheetDialogFragment() {

    /**
     * The lambdas put off requireContext and requireActivity until the chooser calls them; run
     * during construction they would throw, because the fragment is not attached yet.
     */
    private val photoPicker = PhotoChooser(
        { requireContext() },
        { requireActivity() },
        { this },
        { this.childFragmentManager },
        this
    )
    private var binding: FlowLayoutBinding? = null
    private var photoFile: File? = null

    /**
     * Defaults to 512 by 512; the values are read only when the gallery target is tapped, so
     * setCropSize must be called before then to take effect.
     */
    private var cropWidth = 512
    private var cropHeight = 512

    fun setCropSize(width: Int, height: Int) {
        cropWidth = width
        cropHeight = height
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, 2131951635)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FlowLayoutBinding.inflate(inflater)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The null check skips the tap while the fragment is detached, when the chooser's
        // requireContext lambda would throw.
        binding?.topFlow?.setOnClickListener {
            if (context != null) {
                photoPicker.takePhoto { uri ->
                    handlePickedUri(uri)
                }
            }
        }
        binding?.bottomFlow?.setOnClickListener {
            if (activity != null) {
                photoPicker.pickFromGallery(cropWidth, cropHeight) { uri ->
                    handleGalleryUri(uri)
                }
            }
            Analytics.trackEvent("Profile_Gallary_Action_Click")
        }

        photoPicker.setSavedName("Mine")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for requests the chooser started with this fragment as host arrive here and are
        // handed on so its callbacks can run.
        photoPicker.onActivityResult(requestCode, resultCode, data)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.d(TAG, "onRequestPermissionsResult requestCode = $requestCode permissions = $permissions grantResults = $grantResults")
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Decodes the full image through the content resolver and re-encodes it to
     * externalPath/temp/<currentTimeMillis>.avatar.webp. On any exception (unreadable URI, failed
     * folder creation, failed write) it returns "", and callers still post that empty path as
     * RESULT_FILE_KEY.
     */
    private fun saveGalleryFile(uri: Uri?): String {
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(context?.contentResolver, uri)
            val folder = FileUtils.externalPath + File.separator + "temp"
            FileUtils.makeDirs(folder)
            val outputPath =
                folder + File.separator + System.currentTimeMillis() + ".avatar.webp"
            BitmapUtils.saveBitmap(bitmap, outputPath)
            return outputPath

        } catch (e: Exception) {
            Logger2.d(TAG, "saveGalleryFile failed $e ")
            return ""
        }
    }

    private fun handleGalleryUri(uri: Uri?) {
        val result = Bundle()
        val intentUri = uri
        if (!StringUtils.isNullOrEmptyObject(intentUri)) {
            // The lifecycle scope cancels the job if the fragment is destroyed, and the decode and
            // write run on Dispatchers.IO so the main thread stays free.
            lifecycleScope.launch {
                val progressContext = context
                ProgressDialog2.showProgress(progressContext)
                try {
                    val filePath = withContext(Dispatchers.IO) {
                        saveGalleryFile(intentUri)
                    }
                    result.putString("RESULT_KEY", intentUri.toString())
                    result.putString("RESULT_FILE_KEY", filePath)
                    parentFragmentManager.setFragmentResult("RESULT_KEY", result)
                } finally {
                    ProgressDialog2.dismissCurrent(progressContext)
                }
                // Allowing state loss avoids the exception a plain dismiss throws if the save
                // finishes after onSaveInstanceState.
                dismissAllowingStateLoss()
            }

        } else {
            Logger2.d(TAG, "intentUri = null")
            dismissAllowingStateLoss()
        }
    }

    private fun handlePickedUri(uri: Uri?) {
        val result = Bundle()
        // A null URI closes the sheet without posting a result, so the parent gets nothing for a
        // cancelled capture.
        if (uri == null) {
            dismissAllowingStateLoss()
            return
        }
        lifecycleScope.launch {
            val progressContext = context
            ProgressDialog2.showProgress(progressContext)
            try {
                // A camera URI goes through the same save-to-webp path as a gallery pick.
                val filePath = withContext(Dispatchers.IO) {
                    saveGalleryFile(uri)
                }
                result.putString("RESULT_KEY", uri.toString())
                result.putString("RESULT_FILE_KEY", filePath)
                parentFragmentManager.setFragmentResult("RESULT_KEY", result)

                Logger2.d(TAG, "photo file exist = " + photoFile?.exists().toString())
                Logger2.d(TAG, "phone file path = " + photoFile?.path)
                Logger2.d(TAG, "onActivityResult uri = $uri")
            } finally {
                ProgressDialog2.dismissCurrent(progressContext)
            }
            dismissAllowingStateLoss()
        }

    }

    companion object {
        private const val TAG = "EditUserInfoPhoto"

    }
}
