/*
 * Drives a legacy android.hardware.Camera from SurfaceHolder callbacks. Creating the surface opens
 * the camera with its largest picture size, each surface change records the new size and restarts
 * the preview, and destroying the surface releases the camera. The camera, holder, camera id,
 * preview size and flash mode are shared state, and a preview starts only once a camera is open
 * and the holder's surface is valid. switchCamera toggles between the front and back ids and
 * reopens on the same surface, setFlashMode restarts the preview to apply the mode, and
 * takePicture sets the JPEG rotation and flash before capturing.
 */
package com.evlatia.cameraview.preview

import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder

class CameraPreview : SurfaceHolder.Callback {

    private var cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var camera: Camera? = null
    private var holder: SurfaceHolder? = null
    /**
     * These defaults hold until surfaceChanged reports the real surface size.
     */
    private var previewWidth = 1440
    private var previewHeight = 1080
    private var flashMode: String? = null

    private val isSurfaceValid: Boolean
        get() = holder != null && holder!!.surface != null && holder!!.surface!!.isValid

    override fun surfaceCreated(holder: SurfaceHolder) {
        this.holder = holder
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
        startPreview()
    }


    override fun surfaceDestroyed(holder: SurfaceHolder) {
        this.holder = null
        releaseCamera()
    }

    private fun openCamera() {
        // Releasing first means a repeated surfaceCreated never keeps the earlier camera open. If
        // open throws, camera stays null and the exception is only printed.
        releaseCamera()
        try {
            camera = Camera.open(cameraId)
            camera?.let {
                val parameters = it.parameters

                val sizes = parameters.supportedPictureSizes

                val size = chooseBestSize(sizes)
                size?.let {
                    parameters.setPictureSize(it.width, it.height)
                    Log.i("CameraSurface", "camera res: ${size.width} x ${size.height}")
                }
                it.parameters = parameters
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startPreview() {
        // Returns quietly when there is no camera or valid surface. The preview is stopped before
        // the display and parameters change.
        if (holder?.surface == null || camera == null || !isSurfaceValid)
            return
        camera?.stopPreview()

        try {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            // A front camera's preview is mirrored, so it turns the other way.
            val degrees = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) -info.orientation else info.orientation

            camera?.let {
                // Adding 360 keeps the value within 0..359. For example, a front camera at 270
                // gives -270, and (-270 + 360) % 360 = 90.
                it.setDisplayOrientation((degrees + 360) % 360)
                it.setPreviewDisplay(holder)

                val parameters = it.parameters
                val sizes = parameters.supportedPreviewSizes
                // The last supported size is used only when no size is chosen.
                val size = chooseOptimalSize(sizes, previewWidth, previewHeight) ?: sizes.last()
                parameters.setPreviewSize(size.width, size.height)

                if (flashMode != null)
                    parameters.flashMode = flashMode

                it.parameters = parameters

                it.startPreview()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The id flips even when the surface is invalid, so the next surfaceCreated opens the other
     * camera.
     */
    fun switchCamera() {
        try {
            releaseCamera()
            cameraId =
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    Camera.CameraInfo.CAMERA_FACING_BACK
                else Camera.CameraInfo.CAMERA_FACING_FRONT

            if (!isSurfaceValid) return
            camera = Camera.open(cameraId)
            camera?.let {
                // Sets the preview size and largest picture size in one parameter set, which is
                // applied together with the display orientation.
                val params = configureParameters(it)

                val info = Camera.CameraInfo()
                Camera.getCameraInfo(cameraId, info)
                val degrees = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) -info.orientation else info.orientation
                it.setDisplayOrientation((degrees + 360) % 360)
                it.parameters = params
            }
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            Log.e("cameraSwitch", e.message.toString())
        }
    }

    private fun configureParameters(camera: Camera): Camera.Parameters {
        val params = camera.parameters
        val sizes = params.supportedPreviewSizes
        val size = chooseOptimalSize(sizes, previewWidth, previewHeight) ?: sizes.last()
        params.setPreviewSize(size.width, size.height)
        chooseBestSize(params.supportedPictureSizes)?.let { params.setPictureSize(it.width, it.height) }
        return params
    }

    /**
     * Only the JPEG callback is passed; the raw and postview callbacks are null.
     */
    fun takePicture(shutterCallback: Camera.ShutterCallback?, pictureCallback: Camera.PictureCallback?, orientation: Int) {
        try {
            camera?.let {
                val parameters = it.parameters

                parameters?.let { param ->
                    val info = Camera.CameraInfo()
                    Camera.getCameraInfo(cameraId, info)
                    // Rounds the device orientation to the nearest multiple of 90: 44 gives 0, 46
                    // gives 90, 350 gives 360, which the % 360 below folds back to 0. A front
                    // camera turns against the device.
                    val degrees = ((orientation + 45) / 90) * 90
                    // For example, a back sensor at 90 with the device at 270 gives (90 + 270) %
                    // 360 = 0. A front sensor at 270 with the device at 90 gives (270 - 90 + 360)
                    // % 360 = 180.
                    param.setRotation(
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (info.orientation - degrees + 360) % 360
                        else (info.orientation + degrees) % 360
                    )
                    if (flashMode != null)
                        param.flashMode = flashMode
                    it.parameters = param
                }
                it.takePicture(shutterCallback, null, null, pictureCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nulls the field, so a second call does nothing.
     */
    fun releaseCamera() {
        camera?.apply {
            stopPreview()
            release()
        }
        camera = null
    }

    /**
     * Codes 0, 1 and 2 map to off, on and auto. Any other code clears the stored mode, so later
     * parameter sets leave the camera's current flash setting as it is.
     */
    fun setFlashMode(flashMode: Int) {
        this.flashMode = when(flashMode) {
            0 -> Camera.Parameters.FLASH_MODE_OFF
            1 -> Camera.Parameters.FLASH_MODE_ON
            2 -> Camera.Parameters.FLASH_MODE_AUTO
            else -> null
        }
        startPreview()
    }

    /**
     * Scores each size by its pixel area, negated when the width reaches maxWidth. The largest
     * size narrower than maxWidth wins, or the smallest if none is narrower. With maxWidth 2000,
     * 1920x1080 scores 2073600 and 4000x3000 scores -12000000, so 1920x1080 wins. The null check
     * lets the first size win even with a negative score.
     */
    fun chooseBestSize(supportedSizes: List<Camera.Size>, maxWidth: Int = Integer.MAX_VALUE): Camera.Size? {
        var bestSize: Camera.Size? = null
        var bestScore = 0
        for (thisSize in supportedSizes) {
            val thisScore = if (thisSize.width < maxWidth) {
                thisSize.width * thisSize.height
            } else {
                thisSize.width * thisSize.height * -1
            }

            if (bestSize == null || bestScore < thisScore) {
                bestSize = thisSize
                bestScore = thisScore
            }
        }
        return bestSize ?: supportedSizes.last()
    }


    /**
     * The first pass keeps sizes whose width/height ratio is within 0.1 of h/w and picks the one
     * whose height is closest to h. If none qualifies, the second pass picks the closest height
     * regardless of ratio. For example, w 1080 and h 1440 give a target of 1.333, which 1440x1080
     * matches with a height difference of 360. Returns null for a null or empty list.
     */
    fun chooseOptimalSize(sizes: List<Camera.Size>?, w: Int, h: Int): Camera.Size? {
        val aspectTolerance = 0.1
        val targetRatio = h.toDouble() / w.toDouble()
        if (sizes == null) return null

        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height.toDouble()
            if (Math.abs(ratio - targetRatio) > aspectTolerance) continue
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - h).toDouble()
            }
        }

        if (optimalSize == null) {
            minDiff = java.lang.Double.MAX_VALUE
            for (size in sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - h).toDouble()
                }
            }
        }
        return optimalSize
    }
}
