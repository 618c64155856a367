/*
 * Runs a capture-then-review flow around a CameraPreview controller. When the view is created it
 * picks the output path from the launching intent, wires the controls and asks for camera
 * permission if needed. Each onResume builds a fresh SurfaceView whose holder callbacks go to the
 * controller, and onPause and onDestroyView release the camera. A capture passes the current
 * device orientation to the controller. The shutter callback flickers the frame, and the picture
 * callback stops the preview, switches to review controls and writes the JPEG to outputFile. OK
 * returns that path as the activity result, and cancel restarts the preview.
 */
package com.evlatia.cameraview.preview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evlatia.cameraview.R
import com.evlatia.cameraview.image.PhotoSaver
import java.io.FileOutputStream

class CameraFragment : Fragment(), ActivityCompat.OnRequestPermissionsResultCallback {

    private lateinit var cameraFrame: FrameLayout

    private lateinit var captureButton: ImageButton

    private lateinit var photoOK: ImageButton
    private lateinit var photoCancel: ImageButton

    private lateinit var cameraExit: ImageButton

    private lateinit var cameraFlashes: Array<ImageButton>
    /**
     * Index into cameraFlashes of the one visible flash button, also passed to setFlashMode, so
     * the array order off, on, auto fixes what each index means.
     */
    private var currentFlashIndex = 0

    private var surfaceView: SurfaceView? = null
    private var cameraController: CameraPreview? = null

    private var orientationListener: OrientationEventListener? = null
    /**
     * Last angle from the orientation listener, in degrees, or
     * OrientationEventListener.ORIENTATION_UNKNOWN when the device lies flat; read at capture
     * time.
     */
    private var orientation = 0

    /**
     * Where the captured JPEG is written and the path returned on OK; assigned in onViewCreated
     * before any capture can happen.
     */
    private lateinit var outputFile: String

    private val shutterCallback = Camera.ShutterCallback { hideFrameBriefly() }
    /**
     * Receives the JPEG bytes, which may be null, together with the camera that took them.
     */
    private val pictureCallback = Camera.PictureCallback(fun(bs: ByteArray?, camera: Camera) = handlePicture(bs, camera))

    fun cancelPhotoReview(): Boolean {
        // photoCancel is visible only in review mode (updateControls(false)), and performClick
        // runs onPhotoCancelClick.
        if (photoCancel.visibility == View.VISIBLE) {
            photoCancel.performClick()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.camera_fragment, container, false)
    }

    private fun hideFrameBriefly() {
        // this creates a flicker effect (simulates the "capture" event)
        cameraFrame.visibility = View.INVISIBLE
        // The frame reappears 30 ms later on the looper of the calling thread.
        Handler().postDelayed({showFrame()}, 30)
    }

    private fun showFrame() {
        cameraFrame.visibility = View.VISIBLE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // grantResults is empty when the request was interrupted, which counts as a denial;
            // without the permission the screen cannot work, so the activity is finished.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Camera permission granted")
            } else {
                Log.w(TAG, "Camera permission denied")
                activity?.finish()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stale cached JPEGs are deleted before a new path is chosen.
        PhotoSaver.deleteCachedJpegs(context)

        // Default path inside the cache dir; with a cache dir of /x/cache it becomes
        // /x/cache/sobat_foto.jpg, and with no context just /sobat_foto.jpg.
        outputFile = context?.cacheDir?.absolutePath ?: ""
        outputFile += "/sobat_foto.jpg"

        val act = activity
        val intent = act?.intent
        val action = intent?.action
        val data = intent?.data
        // Precedence: for ACTION_VIEW, a "path" query parameter wins, else
        // PhotoSaver.createImageFile is used, giving an empty string if it returns null. Any other
        // action keeps the cache default, and a null action lets a "file_output" extra override
        // it.
        if (action != null) {
            if (action == Intent.ACTION_VIEW) {
                val path = data?.getQueryParameter("path")
                if (path != null) {
                    outputFile = path
                } else {
                    if (act != null) {
                        val imageFile = PhotoSaver.createImageFile(act)
                        outputFile = imageFile?.path ?: ""
                    }
                }
            }
        } else {
            val path = act?.intent?.getStringExtra("file_output")
            if (path != null) {
                outputFile = path
            }
        }

        cameraFrame = view.findViewById(R.id.cameraFrame)
        cameraController = CameraPreview()
        captureButton = view.findViewById(R.id.captureButton)
        captureButton.setOnClickListener { onCaptureClick(it) }
        // this.view is the root just returned by onCreateView, so it is the same view as the
        // parameter.
        this.view!!.findViewById<ImageView>(R.id.cameraSwitch).setOnClickListener { onSwitchClick(it) }


        photoOK = view.findViewById(R.id.photoOk)
        photoOK.setOnClickListener { onPhotoOkClick(it) }

        photoCancel = view.findViewById(R.id.photoCancel)
        photoCancel.setOnClickListener { onPhotoCancelClick(it) }

        cameraExit = view.findViewById(R.id.cameraExit)
        cameraExit.setOnClickListener { onCameraExitClick(it) }

        val hasFeature = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        // Flash buttons are set up only when the device reports a flash; otherwise cameraFlashes
        // stays uninitialised and toggleFlash is reachable only through those buttons.
        if (hasFeature != null && hasFeature) {
            cameraFlashes = arrayOf(
                view.findViewById<ImageButton>(R.id.flashOff), // default
                view.findViewById<ImageButton>(R.id.flashOn),
                view.findViewById<ImageButton>(R.id.flashAuto))

            for (cb in cameraFlashes) {
                cb.setOnClickListener { onFlashClick(it) }
            }
            // Only the current mode's button is shown; tapping it advances to the next mode.
            cameraFlashes[currentFlashIndex].visibility = View.VISIBLE
            cameraController?.setFlashMode(currentFlashIndex)
        }

        val ctx = context
        if (ctx != null) {
            val permissionCheck = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA);
            // Setup continues either way; a denial is handled in onRequestPermissionsResult.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        }

        // Create our Orientation Listener
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(i: Int) {
                setOrientation(i)
            }
        }
        orientationListener?.enable()
    }

    override fun onResume() {
        super.onResume()

        // start orientation listener
        orientationListener?.enable()

        // initialize surface view
        val context = context
        if (context != null) {
            // A new SurfaceView each time; removeAllViews drops the one from the previous resume,
            // so the frame holds only the current surface.
            val sv = SurfaceView(context)
            surfaceView = sv
            sv.holder.addCallback(cameraController)
            cameraFrame.removeAllViews()
            cameraFrame.addView(sv)
        }
    }

    override fun onPause() {
        // Stop the orientation listener
        orientationListener?.disable()

        // The camera is released whenever the fragment pauses, before the superclass call.
        cameraController?.releaseCamera()

        super.onPause()
    }

    override fun onDestroyView() {
        // Stop the orientation listener
        orientationListener?.disable()

        cameraController?.releaseCamera()

        // Detaches the controller so it gets no further callbacks from the destroyed surface.
        surfaceView?.holder?.removeCallback(cameraController)

        super.onDestroyView()
    }

    private fun requestCameraPermission() {
        Log.i(TAG, "Requesting camera permission");
        requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    private fun handlePicture(bs: ByteArray?, camera: Camera) {
        // Review controls and the stopped preview come before saving, so a failed save can return
        // through onPhotoCancelClick.
        updateControls(false)
        camera.stopPreview()

        savePicture(bs)
    }

    private fun toggleFlash() {
        cameraFlashes[currentFlashIndex].visibility = View.INVISIBLE
        // Cycles 0→1→2→0; from index 2 it becomes 3, which is ≥ size 3, so it wraps to 0.
        currentFlashIndex += 1
        if (currentFlashIndex >= cameraFlashes.size) currentFlashIndex = 0
        cameraFlashes[currentFlashIndex].visibility = View.VISIBLE

        Log.i("devuser", "toggleCameraFlash: " + currentFlashIndex)
        cameraController?.setFlashMode(currentFlashIndex)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCaptureClick(view: View) {
        try {
            // Exceptions are only printed, and the controls stay in capture mode because
            // handlePicture never runs.
            cameraController?.takePicture(shutterCallback, pictureCallback, orientation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSwitchClick(view: View) {
        cameraController?.switchCamera()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPhotoOkClick(view: View) {
        // here we send the user to the next step (message to parent activity)
        val intent = Intent()
        // The caller reads the saved image from the "path" extra.
        intent.putExtra("path", outputFile)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPhotoCancelClick(view: View) {
        // Restarts the preview and shows the capture controls again; the file already written at
        // outputFile is left in place.
        cameraController?.startPreview()
        updateControls(true)
    }

    private fun onCameraExitClick(view: View) {
        // make sure the view is disabled
        view.isEnabled = false

        cameraController?.startPreview()

        activity?.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onFlashClick(view: View) {
        toggleFlash()
    }

    private fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * true shows the capture set and false the review set; each branch hides the other set, so the
     * two never show together.
     */
    private fun updateControls(captureActive: Boolean) {
        if (captureActive) {
            captureButton.visibility = View.VISIBLE
            cameraExit.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.cameraSwitch).visibility = View.VISIBLE
            photoOK.visibility = View.INVISIBLE
            photoCancel.visibility = View.INVISIBLE
        } else {
            captureButton.visibility = View.INVISIBLE
            cameraExit.visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.cameraSwitch).visibility = View.INVISIBLE
            photoOK.visibility = View.VISIBLE
            photoCancel.visibility = View.VISIBLE
        }
    }

    private fun savePicture(bs: ByteArray?) {
        // With null bytes nothing is written and the controls stay in review mode.
        if (bs == null) {
            return
        }

        try {
            // The raw bytes are written first, then PhotoSaver receives the same path, the bytes,
            // 2048 and a watermark text.
            FileOutputStream(outputFile).use { it.write(bs) }

            PhotoSaver.saveWatermarkedJpeg(outputFile, bs, 2048, "Example Shop")
        } catch (e: Exception) {
            e.printStackTrace()
            // No photo was kept: back to the preview, so OK cannot return the path.
            onPhotoCancelClick(photoCancel)
        }

    }

    companion object {
        private const val TAG = "CameraFragment"
        /**
         * Matched in onRequestPermissionsResult; results for other codes go to the superclass.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 998
        fun createInstance(): CameraFragment {
            return CameraFragment()
        }
    }
}
