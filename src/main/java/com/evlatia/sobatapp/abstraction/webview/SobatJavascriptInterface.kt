/*
 * Bridges a web page in a WebView to native Android features: the page calls the
 * @JavascriptInterface methods to hand over login data, get the current location, open a map
 * picker, dial, text or WhatsApp a number, check for root, log out and toggle pull-to-refresh.
 * Results return to the page through callbackToWeb, which posts a call of a named JavaScript
 * function with a JSON or boolean payload to the WebView. The hosting Activity must forward
 * onActivityResult and onRequestPermissionsResult here, because the picked place and the
 * permission grants are only acted on there, matched by the companion request codes. Login data is
 * written to the shared UserSession and reported through userLoginCallback.
 */
package com.evlatia.sobatapp.abstraction.webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.picker.location.LocationHelper
import app.picker.PlacePicker
import app.user.session.UserSession
import com.google.android.gms.maps.GoogleMap
import com.evlatia.sobatapp.R
import com.evlatia.sobatapp.fcm.FCMTokenStore
import com.evlatia.sobatapp.util.PermissionHelper
import com.evlatia.sobatapp.util.RootDetector
import com.evlatia.sobatapp.util.createAlertDialog
import com.evlatia.sobatapp.util.safeLaunch
import com.evlatia.sobatapp.util.showLongToast
import com.evlatia.sobatapp.util.showShortToast
import com.evlatia.sobatapp.util.toJson
import logging.core.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class SobatJavascriptInterface(val activity: Activity, val webView: WebView, val context: Context, val userSession: UserSession) {

    /**
     * The request codes route results back here: 2001 through onActivityResult, and 2101 and 2102
     * through onRequestPermissionsResult.
     */
    companion object {
        private const val TAG = "sobat-web-interface"
        // request code
        internal const val MAP_PICKER_REQUEST = 2001
        internal const val GPS_ENABLE_REQUEST = 2002
        internal const val MAP_PERMISSSION = 2101
        internal const val GPS_PERMISSION_CURRENT_LOCATION = 2102

        const val INDONESIA_COUNTRY_CODE = "+62"
        const val WHATSAPP_URL = "https://wa.me/"
        /**
         * Accepts "+62" (with an optional space) or "0", then two groups of 3 to 4 digits, each
         * optionally followed by a hyphen, then 3 to 4 final digits; "0812-3456-7890" matches as
         * "0", "812-", "3456-", "7890".
         */
        const val REGEX_PHONE_NUMBER = "^(^\\+62\\s?|^0)(\\d{3,4}-?){2}\\d{3,4}$"
    }

    /**
     * Called by getJWT only after the token, profile and logged-in flag are all stored, with the
     * userId the page sent; when it is null, nobody is notified.
     */
    var userLoginCallback: ((userId: String?) -> Unit)? = null

    // common util function section here
    private fun callbackToWeb(callbackName: String?, payload: String) {
        try {
            if (!TextUtils.isEmpty(callbackName)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.post({
                        webView.evaluateJavascript("javascript:$callbackName($payload);") { value ->
                            Logger.log("callback from web : %s", value)
                        }
                    })
                } else {
                    webView.post({
                        webView.loadUrl("javascript:$callbackName($payload);")
                    })
                }
            } else {
                context.showLongToast(context.getString(R.string.default_request_error_unknown_short))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            context.showLongToast(context.getString(R.string.default_request_error_unknown))
        }
    }

    /**
     * The pattern is compiled again on every call; callNumber, openSMS and openWhatsapp all gate
     * on it.
     */
    private fun checkPhoneNumber(phoneNumber: String): Boolean = REGEX_PHONE_NUMBER.toRegex().matches(phoneNumber)

    /**
     * The returned info is discarded; the call only matters for the NameNotFoundException it
     * throws when the package is absent, which openWhatsapp catches.
     */
    private fun getAnotherAppPackageInfo(packageName: String) {
        val pm = activity.packageManager
        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
    }

    /**
     * Leaves the page that asked for location after a GPS dialog choice or a denied permission;
     * does nothing when there is no history.
     */
    internal fun goBackPerform() {
        if (webView.canGoBack()) {
            webView.goBack()
        }
    }

    // java script interface section here
    @JavascriptInterface
    fun getJWT(userId: String?, email: String?, name: String?, jwt: String?) {
        userSession.accessToken = jwt
        userSession.saveUserData(userId, name, email)
        userSession.isLoggedIn = true
        userLoginCallback?.invoke(userId)
    }

    @JavascriptInterface
    fun getSobatLocation() {
        // Without fine location, a rationale dialog is built on the UI thread, and OK requests the
        // permission under GPS_PERMISSION_CURRENT_LOCATION; a grant re-enters this method from
        // onRequestPermissionsResult. With permission, the main-dispatcher block offers location
        // settings when GPS or network is off, or else sends lat, lng, deviceId and isMock to
        // callbackCurrentLocation. The second lambda prints the throwable and shows the short
        // error toast.
        val permissionHelper: PermissionHelper = PermissionHelper(context)
        if (permissionHelper.hasFineLocationPermission()) {
            // do get location
            // get and access the current location then return it to javascript
            safeLaunch(CoroutineScope(Dispatchers.Main), {
                val gpsEnable = LocationHelper(context).isGpsAndNetworkEnabled()
                // check user GPS are active or not
                if (!gpsEnable) {
                    // show alertdialog to force user to enable gps
                    context.createAlertDialog(
                            message = context.getString(R.string.msg_gps_disabled),
                            positiveLabel = context.getString(android.R.string.ok),
                            negativeLabel = context.getString(android.R.string.cancel),
                            positiveAction = {
                                // it will open setting gps once its agree
                                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                goBackPerform()
                            },
                            negativeAction = {
                                goBackPerform()
                            }
                    ).show()
                } else {
                    // get the last location and send it back to web
                    val location = LocationHelper(context).getLastLocation()
                    val map = linkedMapOf<String, Any>()
                    map["lat"] = location.latitude
                    map["lng"] = location.longitude
                    // Falls back to an empty string so the map, which holds non-null values, never
                    // gets a null token.
                    map["deviceId"] = FCMTokenStore.getTokenId(context) ?: ""
                    // Sent as the string "true" or "false", not as a JSON boolean.
                    map["isMock"] = RootDetector.isMockLocation(location, context).toString()
                    callbackToWeb("callbackCurrentLocation", map.toJson())
                }
            }, {
                it?.printStackTrace()
                context.showLongToast(context.getString(R.string.default_request_error_unknown_short))
            })
        } else {
            // request permission to permission helper; the bridge thread has no looper, so the
            // dialog is made on the UI thread
            activity.runOnUiThread { context.createAlertDialog(
                    title = context.getString(R.string.permission_title),
                    message = context.getString(R.string.permission_location_rationale),
                    positiveLabel = context.getString(android.R.string.ok),
                    negativeLabel = context.getString(android.R.string.cancel),
                    positiveAction = {
                        PermissionHelper.requestPermissionsIfNeeded(activity, GPS_PERMISSION_CURRENT_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    },
                    negativeAction = {
                        // Not much we can do if user deny
                        goBackPerform()
                    }
            ).show() }
        }
    }

    @JavascriptInterface
    fun isRooted(callbackName: String?) {
        // The boolean is pasted as a bare literal, so the page's callback receives a real
        // JavaScript boolean.
        val rooted = RootDetector.isRooted()
        callbackToWeb(callbackName, rooted.toString())
    }

    /**
     * Handles only a successful map-picker result; a cancel or any other request code is ignored,
     * and the page gets no callback. Missing coordinates read as 0.0, and a missing description or
     * additional text reads as an empty string. A null "result" bundle shows the long error toast
     * instead.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MAP_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                val bundle: Bundle? = data?.getBundleExtra("result")
                if (bundle != null) {
                    val map = linkedMapOf<String, Any>()
                    val lat = bundle.getDouble("LATITUDE_KEY")
                    val lng = bundle.getDouble("LONGITUDE_KEY")

                    map["lat"] = lat
                    map["lng"] = lng

                    val location = bundle.getString("DESCRIPTION_KEY", "")
                    map["location"] = location

                    val additional = bundle.getString("ADDITIONAL_KEY", "")
                    map["additional"] = additional

                    callbackToWeb("callbackLocation", map.toJson())
                } else {
                    context.showLongToast(context.getString(R.string.default_request_error_unknown))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                context.showLongToast(context.getString(R.string.default_request_error_unknown_short))
            }
        }
    }

    /**
     * Resumes the action that asked for the permission. A map grant reopens the picker, and a map
     * denial is silent. A location grant re-runs getSobatLocation, while a location denial shows a
     * toast and navigates back.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MAP_PERMISSSION -> {
                when {
                    PermissionHelper.isPermissionResultGranted(requestCode, MAP_PERMISSSION, grantResults) -> {
                        // launch map picker then return back the information to web view

                        openMapPicker()
                    }
                    else -> {
                        // do nothing here
                    }
                }
            }
            GPS_PERMISSION_CURRENT_LOCATION -> {
                when {
                    PermissionHelper.isPermissionResultGranted(requestCode, GPS_PERMISSION_CURRENT_LOCATION, grantResults) -> {
                        // proceed request GPS needed !
                        getSobatLocation()
                    }
                    else -> {
                        context.showShortToast(context.getString(R.string.permission_location_deny_by_user))
                        goBackPerform()
                    }
                }
            }
        }
    }

    /**
     * Unlike getSobatLocation, this asks for the permission directly, with no rationale dialog.
     * The picker opens centred on the last known location at zoom 18 with a normal map, and its
     * result arrives in onActivityResult as MAP_PICKER_REQUEST.
     */
    @JavascriptInterface
    fun openMapPicker() {
        val permissionHelper: PermissionHelper = PermissionHelper(context)
        if (permissionHelper.hasFineLocationPermission()) {
            // open the map picker at the current location
            safeLaunch(CoroutineScope(Dispatchers.Main), {
                val location = LocationHelper(context).getLastLocation()
                val builder = PlacePicker.Builder()
                builder.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                builder.setLocation(location.latitude, location.longitude)
                builder.setZoom(18f)
                val intent = builder.createIntent(activity)
                activity.startActivityForResult(intent, MAP_PICKER_REQUEST)
            }, {
                context.showLongToast(context.getString(R.string.default_request_error_unknown_short))
            })
        } else {
            // request permission to permission helper
            PermissionHelper.requestPermissionsIfNeeded(activity, MAP_PERMISSSION, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer and places no call. When no app can handle the intent,
     * nothing happens and no toast is shown.
     */
    @JavascriptInterface
    fun callNumber(phoneNumber: String) {
        if (checkPhoneNumber(phoneNumber)) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phoneNumber")
            if (intent.resolveActivity(context.packageManager) != null) {
                activity.startActivity(intent)
            }
        } else {
            context.showShortToast(context.getString(R.string.phone_number_not_valid))
        }
    }

    /**
     * The smsto: URI opens a messaging app addressed to the number.
     */
    @JavascriptInterface
    fun openSMS(phoneNumber: String) {
        if (checkPhoneNumber(phoneNumber)) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("smsto:$phoneNumber")
            activity.startActivity(intent)
        } else {
            context.showShortToast(context.getString(R.string.phone_number_not_valid))
        }
    }

    @JavascriptInterface
    fun openWhatsapp(phoneNumber: String) {
        if (checkPhoneNumber(phoneNumber)) {
            var phone = phoneNumber
            if (!phone.contains(INDONESIA_COUNTRY_CODE)) {
                phone = phone.replaceFirst("0", INDONESIA_COUNTRY_CODE)
            }
            val whatsappUri = WHATSAPP_URL.plus(phone)
            try {
                // it will throw exception if whatsapp not installed on device
                getAnotherAppPackageInfo("com.whatsapp")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(whatsappUri)
                activity.startActivity(intent)
            } catch (e: PackageManager.NameNotFoundException) {
                context.showShortToast(context.getString(R.string.whatsapp_not_installed))
                // print logs here
                e.printStackTrace()
            }

        } else {
            context.showShortToast(context.getString(R.string.phone_number_not_valid))
        }
    }

    @JavascriptInterface
    fun sobatLogout() = userSession.logout()

    @JavascriptInterface
    fun toggleSwipeRefresh(enable: String?) {
        // A null or empty value leaves the setting unchanged. toBoolean is true only for "true" in
        // any letter case, so any other text disables refresh.
        if (!enable.isNullOrEmpty()) {
            val enableSwipe = enable.toBoolean()
            // The page's pull-to-refresh: the SwipeRefreshLayout around the WebView.
            activity.runOnUiThread { (webView.parent as? SwipeRefreshLayout)?.isEnabled = enableSwipe }
        }
    }
}
