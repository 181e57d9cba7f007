@file:Suppress("DEPRECATION")

package app.locker.data

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import app.util.AppLogger
import java.io.File

/**
 * Takes one silent photo with the front camera and saves the JPEG to [path] (the intruder selfie).
 * No preview is shown: the camera previews into an off-screen texture. Does nothing when the device
 * has no front camera or the camera can't be opened; the caller checks the camera permission.
 */
class CameraCapture(private val context: Context, private val path: String) {

    fun takePicture() {
        val cameraId = frontCameraId() ?: return
        val camera = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            AppLogger.log("front camera not available: $e")
            return
        }
        try {
            camera.enableShutterSound(false)
            camera.setPreviewTexture(SurfaceTexture(0))
            camera.startPreview()
            camera.takePicture(null, null) { data, cam ->
                try {
                    val file = File(path)
                    file.parentFile?.mkdirs()
                    file.writeBytes(data ?: ByteArray(0))
                    AppLogger.log("intruder photo saved: $path")
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cam.release()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            camera.release()
        }
    }

    private fun frontCameraId(): Int? {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id
        }
        return null
    }
}
