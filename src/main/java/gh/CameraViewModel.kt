package gh

import android.app.Application
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ExecutionException

/**
 * Holds the app's CameraX provider for the face-sticker camera. It is requested once, when the
 * view model is made; the LiveData gets it when CameraX has started and stays empty if it can't.
 */
class CameraViewModel(application: Application) : AndroidViewModel(application) {
    private val cameraProvider = MutableLiveData<ProcessCameraProvider>()

    init {
        val future = try {
            ProcessCameraProvider.getInstance(application)
        } catch (e: IllegalStateException) {
            // No camera implementation (camera-camera2) is configured for CameraX.
            Log.e("CameraViewModel", "Camera provider unavailable", e)
            null
        }
        future?.addListener({
            try {
                cameraProvider.value = future.get()
            } catch (e: ExecutionException) {
                Log.e("CameraViewModel", "Camera provider unavailable", e)
            } catch (e: InterruptedException) {
                Log.e("CameraViewModel", "Camera provider unavailable", e)
            }
        }, ContextCompat.getMainExecutor(application))
    }

    fun getCameraProvider(): LiveData<ProcessCameraProvider> = cameraProvider
}
