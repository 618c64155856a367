/*
 * Drives MainActivity's WebView portal under Robolectric from the outside. Tests call the
 * WebViewClient and WebChromeClient by hand, invoke the JavaScript bridge registered as "Android",
 * and deliver activity and permission results through the activity's shadow. Each test checks what
 * the page would see, meaning the last loaded URL or evaluated script, and the platform side
 * effects: dialogs, toasts and started intents. start() must run first, since the activity the
 * other getters read is set there. Shared state such as FCMTokenStore's cached id is reset by
 * reflection where a test depends on it.
 */
package com.evlatia.sobatapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.endpoints.ApiEndpoints
import app.user.session.SessionStore
import com.evlatia.sobatapp.abstraction.webview.SobatJavascriptInterface
import com.evlatia.sobatapp.fcm.FCMTokenStore
import com.evlatia.sobatapp.util.CookieHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by start(); webView, page and bridge read through it, so using them before start()
     * throws.
     */
    private lateinit var activity: MainActivity
    private val webView get() = activity.findViewById<WebView>(R.id.webview)
    private val page get() = shadowOf(webView)
    /**
     * The bridge is the object registered as the "Android" JavaScript interface, cast to its
     * concrete type.
     */
    private val bridge get() = page.getJavascriptInterface("Android") as SobatJavascriptInterface

    /**
     * Runs giveAppIdentity before every test in this class.
     */
    @Before
    fun identity() {
        giveAppIdentity()
    }

    private fun start(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The latest dialog must be an androidx AlertDialog or the cast fails; the result is null when
     * the dialog has no message view.
     */
    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Turns only the GPS provider on or off in the shadow LocationManager.
     */
    private fun gps(on: Boolean) = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    @Test
    fun portalLoadsWithVersionCookieAndPageEventsToggleTheViews() {
        start()
        assertEquals(ApiEndpoints.sobatUrl, page.lastLoadedUrl)
        // Mixed content is expected never to be allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        // CookieHelper keeps the manager of the first app this class loader started: ask that one.
        val cookies = CookieHelper::class.java.getDeclaredField("cookieManager").apply { isAccessible = true }
            .get(CookieHelper) as CookieManager
        // The version cookie is checked on the one domain asked for here.
        assertEquals("X-APP-VERSION=1.0", cookies.getCookie(".marketplace.example"))

        val client = page.webViewClient
        // Page start hides the WebView as INVISIBLE, so it keeps its layout. Page finish shows it
        // again, hides the progress bar as GONE and loads a script call to the page's
        // toggleSwipeRefresh.
        client.onPageStarted(webView, ApiEndpoints.sobatUrl, null)
        assertEquals(View.INVISIBLE, webView.visibility)
        client.onPageFinished(webView, ApiEndpoints.sobatUrl)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressbar).visibility)
        assertTrue(page.lastLoadedUrl.startsWith("javascript:Android.toggleSwipeRefresh("))
    }

    @Test
    fun loadErrorsShowTheErrorViewWhenOfflineAndTheSslDialog() {
        start()
        // A main-frame GET request for the portal, enough for the client to judge the error.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(ApiEndpoints.sobatUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        val errorView = activity.findViewById<View>(R.id.errorView)
        page.webViewClient.onReceivedError(webView, request, error)
        // While a network is present, the host-lookup error leaves the error view hidden; only
        // after the active network is set to null does the same error show it.
        assertEquals(View.GONE, errorView.visibility)

        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        page.webViewClient.onReceivedError(webView, request, error)
        assertEquals(View.VISIBLE, errorView.visibility)
        // Retry reloads the WebView exactly once.
        activity.findViewById<View>(R.id.retryButton).performClick()
        assertEquals(1, page.reloadInvocations)

        // The SSL error arrives with a no-op handler and a null error, and the dialog shows the
        // invalid-certificate message.
        page.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {}, null)
        assertEquals(app.getString(R.string.cs_notification_error_ssl_cert_invalid), dialogMessage())
    }

    @Test
    fun backGoesBackInThePageElseTwoPressesExit() {
        start()
        // When the page can go back, back navigates the WebView instead of leaving.
        page.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)

        page.setCanGoBack(false)
        // With no page history the first press only shows the exit toast, and the second finishes.
        activity.onBackPressed()
        assertEquals(app.getString(R.string.double_press_exit_text), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun getJwtStoresTheSessionAndReportsTheLoginAndLogoutClearsIt() {
        start()
        // Arguments are user id, email, name and token; the session keeps the id and token, and a
        // log line names the user id.
        bridge.getJWT("u-42", "u42@example.com", "Budi", "jwt-42")
        val session = SessionStore(app)
        assertTrue(session.isLoggedIn)
        assertEquals("u-42", session.userId)
        assertEquals("jwt-42", session.accessToken)
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg == "user id: u-42" })

        bridge.sobatLogout()
        assertFalse(SessionStore(app).isLoggedIn)
        // After logout, userId reads as an empty string, not null.
        assertEquals("", SessionStore(app).userId)
    }

    @Test
    fun currentLocationReachesThePageWithTheFirstTokenAsDeviceId() {
        // Clearing the cached id and then saving first-token makes first-token the deviceId sent
        // to the page.
        FCMTokenStore::class.java.getDeclaredField("cachedTokenId").apply { isAccessible = true }.set(FCMTokenStore, null)
        FCMTokenStore.saveToken(app, "first-token")
        locationOn(-6.175, 106.827)
        start()
        bridge.getSobatLocation()

        assertTrue(awaitOnMain { page.lastEvaluatedJavascript?.contains("callbackCurrentLocation") == true })
        // Expected script: lat and lng as numbers, deviceId from the token store and isMock as the
        // string "false".
        assertEquals("javascript:callbackCurrentLocation({\"lat\":-6.175,\"lng\":106.827,\"deviceId\":\"first-token\",\"isMock\":\"false\"});",
            page.lastEvaluatedJavascript)
    }

    @Test
    fun currentLocationAsksForPermissionThenSendsItOrAsksForGps() {
        start()
        // The page calls the bridge on a thread of the WebView's own, which has no looper.
        Thread { bridge.getSobatLocation() }.apply { start(); join() }
        // idle() runs the work the bridge handed to the main thread, which brings up the rationale
        // dialog.
        idle()
        assertEquals(app.getString(R.string.permission_location_rationale), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting the rationale leads to a permission request with code 2102.
        idle()
        assertEquals(2102, shadowOf(activity).lastRequestedPermission.requestCode)
        // A location is set before the grant is delivered, so the granted path has a fix to send.
        locationOn(1.0, 2.0)
        activity.onRequestPermissionsResult(2102, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(awaitOnMain { page.lastEvaluatedJavascript?.startsWith("javascript:callbackCurrentLocation({\"lat\":1.0") == true })

        // With GPS off, the same bridge call shows the GPS-disabled dialog instead.
        gps(false)
        bridge.getSobatLocation()
        idle()
        assertEquals(app.getString(R.string.msg_gps_disabled), dialogMessage())
    }

    @Test
    fun mapPickerOpensAtTheLastLocationAndItsResultReachesThePage() {
        // The point set here is what the picker intent carries as LATITUDE_INTENT and
        // LONGITUDE_INTENT.
        locationOn(-7.25, 112.75)
        start()
        bridge.openMapPicker()
        // The start of the picker is awaited rather than checked right after the bridge call.
        assertTrue(awaitOnMain { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.evlatia.locationlib.ui.PlacePickerActivity", started.intent.component!!.className)
        assertEquals(-7.25, started.intent.getDoubleExtra("LATITUDE_INTENT", 0.0), 1e-9)
        assertEquals(112.75, started.intent.getDoubleExtra("LONGITUDE_INTENT", 0.0), 1e-9)

        val result = Bundle().apply {
            putDouble("LATITUDE_KEY", -7.3)
            putDouble("LONGITUDE_KEY", 112.7)
            putString("DESCRIPTION_KEY", "Tugu Pahlawan")
            putString("ADDITIONAL_KEY", "gate 2")
        }
        // The picker's answer comes back as a "result" bundle; its four keys become lat, lng,
        // location and additional in the script.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", result))
        idle()
        assertEquals("javascript:callbackLocation({\"lat\":-7.3,\"lng\":112.7,\"location\":\"Tugu Pahlawan\",\"additional\":\"gate 2\"});",
            page.lastEvaluatedJavascript)
    }

    @Test
    fun phoneBridgeStartsDialSmsAndWhatsappForValidNumbersOnly() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        start()
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:081234567890"))
        // A handler for the dial intent is registered before the call.
        shadowOf(app.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.dialer"; name = "Dialer" }
        })
        bridge.callNumber("081234567890")
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)

        bridge.openSMS("081234567890")
        assertEquals(Uri.parse("smsto:081234567890"), shadowOf(activity).nextStartedActivity.data)

        bridge.openWhatsapp("081234567890")
        assertEquals(app.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast())
        // Before com.whatsapp is installed, the bridge only shows a toast. Afterwards it opens a
        // link in which the leading 0 of 081234567890 is replaced by +62, giving +6281234567890.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        bridge.openWhatsapp("081234567890")
        assertEquals(Uri.parse("https://wa.me/+6281234567890"), shadowOf(activity).nextStartedActivity.data)

        // For each of the three calls a five-digit number is refused with the invalid-number toast
        // and starts nothing; the reset keeps an earlier toast from passing the check.
        for (call in listOf(bridge::callNumber, bridge::openSMS, bridge::openWhatsapp)) {
            ShadowToast.reset()
            call("12345")
            assertEquals(app.getString(R.string.phone_number_not_valid), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun isRootedAnswersThePageCallback() {
        start()
        // The page passes a callback name, and the answer comes back as a script call of that
        // function, with false on this build.
        bridge.isRooted("onRoot")
        idle()
        assertEquals("javascript:onRoot(false);", page.lastEvaluatedJavascript)
    }

    @Test
    fun toggleSwipeRefreshSetsPullingAndPullingReloads() {
        start()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The enabled state arrives as the strings "false" and "true", and each change is checked
        // after idling the main looper.
        bridge.toggleSwipeRefresh("false")
        idle()
        assertFalse(swipe.isEnabled)
        bridge.toggleSwipeRefresh("true")
        idle()
        assertTrue(swipe.isEnabled)

        // mListener is the refresh listener the layout holds; invoking it as a pull would shows
        // that a pull reloads the WebView once.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, page.reloadInvocations)
    }

    @Test
    fun ktpLinkOpensTheCameraAndItsPhotoReachesTheCallback() {
        start()
        val client = page.webViewClient
        // The host decides: other is not taken over, while ktp is, and it starts the camera screen
        // through its deep-link scheme with a path query.
        assertFalse(client.shouldOverrideUrlLoading(webView, "android-js-call://other/onKtp"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "android-js-call://ktp/onKtp"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("sobattokopedia", started.intent.data!!.scheme)
        val path = started.intent.data!!.getQueryParameter("path")!!

        // A real JPEG is written at the returned path, so the callback has a photo to read.
        FileOutputStream(path).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("path", path))
        val call = page.lastLoadedUrl
        // The result becomes a script call of onKtp, the URL's last segment, with the path and a
        // second quoted argument over ten characters long.
        assertTrue(call, call.startsWith("javascript:onKtp('$path', '"))
        assertTrue(call.length > "javascript:onKtp('$path', '')".length + 10)

        // A last segment that is no function name is not run as script.
        assertTrue(client.shouldOverrideUrlLoading(webView, "android-js-call://selfie/not-a-name"))
        val selfie = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(selfie.intent, Activity.RESULT_OK, Intent().putExtra("path", path))
        // The loaded URL is unchanged after the selfie result, so nothing new was loaded.
        assertEquals(call, page.lastLoadedUrl)
    }

    @Test
    fun fileInputOpensTheCameraAndAnswersWithThePhotoOrNull() {
        start()
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = true
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val chrome = page.webChromeClient
        // onShowFileChooser returns true and starts the camera screen with a path query.
        assertTrue(chrome.onShowFileChooser(webView, callback, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        val path = started.intent.data!!.getQueryParameter("path")
        // RESULT_OK without data answers with a file Uri of that path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(Uri.parse("file:$path"), answers.single()!!.single())

        chrome.onShowFileChooser(webView, callback, params)
        val again = shadowOf(activity).nextStartedActivityForResult
        // Cancel answers with null, and the photo file at path is left in place.
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertNull(answers.last())
        assertTrue(File(path!!).exists())

        // A result that carries a Uri answers with that Uri.
        chrome.onShowFileChooser(webView, callback, params)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, answers.last()!!.single())
    }

    @Test
    fun geolocationPromptGrantsWhenPermittedElseAsks() {
        start()
        val answers = mutableListOf<Boolean>()
        val callback = GeolocationPermissions.Callback { _, allow, _ -> answers.add(allow) }
        page.webChromeClient.onGeolocationPermissionsShowPrompt("https://portal", callback)
        // Without the permission the callback is not answered; a request with code 9912 for fine
        // location is made instead.
        assertTrue(answers.isEmpty())
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(9912, asked.requestCode)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions.single())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        page.webChromeClient.onGeolocationPermissionsShowPrompt("https://portal", callback)
        // Once the permission is granted, the prompt is answered at once with allow set to true,
        // and only this once in all.
        assertEquals(listOf(true), answers)
    }

    @Test
    fun gpsDisabledDialogOpensLocationSettings() {
        // A location is set but GPS is off, so starting the activity leads to the GPS-disabled
        // dialog after idling.
        locationOn(0.0, 0.0)
        gps(false)
        start()
        idle()
        assertEquals(app.getString(R.string.msg_gps_disabled), dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The dialog's positive button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
