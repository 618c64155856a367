/*
 * WebChromeClient that answers page file-upload requests by opening a camera screen through a
 * custom VIEW deep link, and answers page geolocation requests through the runtime location
 * permission. The host, passed as filePickerInterface, starts the camera screen. The host must
 * forward its onActivityResult and onRequestPermissionsResult here so the pending WebView callback
 * saved in a field can be completed. At most one upload callback of each kind and one geolocation
 * callback with its origin are held at a time. Separately, the client shows the WebView and
 * notifies an optional listener once loading reaches 100.
 */
package com.evlatia.sobatapp.abstraction.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evlatia.sobatapp.R
import com.evlatia.sobatapp.util.ImageFileFactory
import java.io.File
import java.io.IOException

class BaseChromeWebViewClient(
        private var activity: Activity?,
        private val filePickerInterface: FilePickerInterface
): WebChromeClient() {

    /**
     * Saved across the asynchronous permission request and read by onRequestPermissionsResult.
     */
    private var mGeolocationRequestOrigin: String? = null
    private var mGeolocationCallback: GeolocationPermissions.Callback? = null
    /**
     * Pending upload callbacks for the array path (onShowFileChooser) and the single-Uri path
     * (openFileChooser); a non-null value is a request still waiting for its answer, and it is
     * cleared once answered.
     */
    private var callbackAfterL: ValueCallback<Array<Uri>>? = null
    private var callbackBeforeL: ValueCallback<Uri>? = null
    /**
     * "file:" plus the path of the file made for the camera, used as the result when the returned
     * intent has no data.
     */
    private var cameraImagePath: String? = null
    private var webviewListener: WebviewListener? = null

    init {
        // The picker must also be an Activity or Fragment, otherwise construction throws
        // RuntimeException.
        if (filePickerInterface !is Activity && filePickerInterface !is Fragment) {
            throw RuntimeException("Should be instance of Activity or Fragment")
        }
    }

    /**
     * Returns true only when the camera screen was started with ATTACH_FILE_REQUEST; it returns
     * false when there is no activity, file creation throws IOException, no activity resolves the
     * intent, or launching throws.
     */
    private fun callCameraActivity(): Boolean {
        var photoFile: File? = null
        try {
            activity?.let {
                photoFile = ImageFileFactory.createImageFile(it)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        photoFile?.let { file ->
            cameraImagePath = "file:" + file.path
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("sobattokopedia://cameraview/?path=" + file.path)
                )

                val packageManager = activity?.packageManager
                // Flags 0; an empty or null list means nothing handles the deep link, so nothing
                // is started.
                val list = packageManager?.queryIntentActivities(intent, 0)
                if (!list.isNullOrEmpty() && filePickerInterface != null) {
                    filePickerInterface.startActivityForResult(intent, ATTACH_FILE_REQUEST)
                    return true
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return false
    }

    /**
     * A still-pending single-Uri callback gets null first so the page is not left waiting; if the
     * camera cannot start, the new callback is answered with null and cleared at once.
     */
    private fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        callbackBeforeL?.onReceiveValue(null)
        callbackBeforeL = uploadMsg
        if (!callCameraActivity()) {
            callbackBeforeL?.onReceiveValue(null)
            callbackBeforeL = null
        }
    }

    /**
     * Ignores other request codes. On RESULT_OK it answers the callback that matches the SDK
     * level; any other result code answers both callbacks with null and clears them. Example: the
     * camera returns OK with a null intent and cameraImagePath "file:/x/a.jpg", so on Lollipop or
     * later the page receives an array holding that one Uri.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == ATTACH_FILE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // With no pending array callback, it returns without touching state.
                    callbackAfterL ?: return
                    callbackAfterL?.onReceiveValue(
                            if ((null == intent || null == intent.data) && null != cameraImagePath)
                                arrayOf(Uri.parse(cameraImagePath))
                            else
                                intent?.data?.let { arrayOf(it) }
                    )
                    callbackAfterL = null
                } else {
                    callbackBeforeL ?: return
                    callbackBeforeL?.onReceiveValue(
                            if (null == intent || null == intent.data) Uri.parse(cameraImagePath)
                            else intent.data
                    )
                    callbackBeforeL = null
                }
            } else {
                callbackAfterL?.onReceiveValue(null)
                callbackAfterL = null
                callbackBeforeL?.onReceiveValue(null)
                callbackBeforeL = null
            }
        }
    }

    /**
     * Clears any saved origin and callback, then handles three cases. If permission is already
     * granted, it answers true at once with retain set. If a rationale is due, it shows a dialog
     * first. Otherwise it saves the callback and requests the permission directly. The last two
     * get their answer later in onRequestPermissionsResult.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        activity ?: return

        // Clearing here drops an earlier unanswered prompt, so a later permission result reaches
        // only this request.
        mGeolocationRequestOrigin = null
        mGeolocationCallback = null
        // Checking wheter Permission is already granted
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Show rational dialog
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val alertBuilder = AlertDialog.Builder(activity!!)
                alertBuilder.setMessage(R.string.permission_location_rationale)
                // The callback is saved only when OK is tapped, so the rationale path stores
                // nothing until then.
                alertBuilder.setPositiveButton(android.R.string.ok) { _, _ ->
                    mGeolocationCallback = callback
                    mGeolocationRequestOrigin = origin
                    ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 9912)
                }
                // Dismissing the rationale answers the page with a denial.
                alertBuilder.setOnCancelListener { callback?.invoke(origin, false, false) }
                alertBuilder.show()
            } else {
                mGeolocationRequestOrigin = origin
                mGeolocationCallback = callback
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 9912)
            }
        } else {
            // Permission already granted, call callback function
            callback!!.invoke(origin, true, true)
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // 100 is the WebView's full progress; the view stays at its current visibility until then.
        if (newProgress == PROGRESS_COMPLETED) {
            view.visibility = View.VISIBLE
            webviewListener?.onComplete()
        }
        super.onProgressChanged(view, newProgress)
    }

    /**
     * Only the first grant result is read; an empty array counts as a denial, and the retain flag
     * always matches the answer.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            mGeolocationCallback?.invoke(mGeolocationRequestOrigin, true, true)
        else
            mGeolocationCallback?.invoke(mGeolocationRequestOrigin, false, false)
    }

    /**
     * Always returns true, telling WebView the request is handled; when the camera cannot start,
     * the callback has already received null.
     */
    override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
    ): Boolean {
        callbackAfterL?.onReceiveValue(null)
        callbackAfterL = filePathCallback
        if (!callCameraActivity()) {
            callbackAfterL?.onReceiveValue(null)
            callbackAfterL = null
        }
        return true
    }

    fun setWebviewListener(webviewListener: WebviewListener) {
        this.webviewListener = webviewListener
    }

    /**
     * The accept type is ignored; every upload goes to the camera.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        openFileChooser(uploadMsg)
    }

    /**
     * The accept type and capture hint are ignored, as in the other overloads.
     */
    override fun openFileChooser(filePathCallback: ValueCallback<Uri>,
                        acceptType: String,
                        capture: String) {
        openFileChooser(filePathCallback)
    }

    interface WebviewListener {
        fun onComplete()
    }

    companion object {
        private const val PROGRESS_COMPLETED = 100

        /**
         * Public so hosts can recognise this request code when forwarding results.
         */
        const val ATTACH_FILE_REQUEST = 133
    }
}
