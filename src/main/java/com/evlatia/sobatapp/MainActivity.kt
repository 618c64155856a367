/*
 * Hosts one WebView that loads the app's web page and connects it to native features: location
 * tracking, a GPS prompt, file and camera pickers, analytics user IDs and cookies. onCreate has to
 * bind views, inject dependencies and configure the WebView and cookies before loading the URL,
 * because configureWebView reads the injected userSession and the page callbacks touch the bound
 * views. An "android-js-call" link with host ktp or selfie stores a JavaScript callback name in
 * pendingCallbackName and opens a camera screen. onActivityResult later hands the picture's path
 * and base64 back to that callback. Coroutines started here run on the main thread under
 * coroutineJob.
 */
package com.evlatia.sobatapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.endpoints.ApiEndpoints
import app.picker.PlacePicker
import app.picker.location.GpsStatus
import app.user.session.UserSession
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evlatia.sobatapp.abstraction.webview.BaseChromeWebViewClient
import com.evlatia.sobatapp.abstraction.webview.BaseWebView
import com.evlatia.sobatapp.abstraction.webview.BaseWebViewClient
import com.evlatia.sobatapp.abstraction.webview.FilePickerInterface
import com.evlatia.sobatapp.abstraction.webview.SobatJavascriptInterface
import com.evlatia.sobatapp.abstraction.webview.WebViewClientCallback
import com.evlatia.sobatapp.component.AppDependencies
import com.evlatia.sobatapp.component.DaggerAppComponent
import com.evlatia.sobatapp.locationtracker.LocationTracker
import com.evlatia.sobatapp.util.CookieHelper
import com.evlatia.sobatapp.util.ImageFileFactory
import com.evlatia.sobatapp.util.PermissionHelper
import com.evlatia.sobatapp.util.createAlertDialog
import com.evlatia.sobatapp.util.imageFileToBase64
import com.evlatia.sobatapp.util.showShortToast
import safetynet.verify.SafetyNetChecker
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements the picker and web-client callback interfaces so the clients built in bindViews can
 * call back into it, and acts as a CoroutineScope so launch calls are tied to coroutineJob.
 */
class MainActivity : AppCompatActivity(), FilePickerInterface, WebViewClientCallback, CoroutineScope {

    private lateinit var webView: BaseWebView
    private lateinit var progressBar: ProgressBar
    private lateinit var errorView: LinearLayout
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var webViewChromeClient: BaseChromeWebViewClient
    private lateinit var webViewClient: BaseWebViewClient
    private lateinit var sobatJavascriptInterface: SobatJavascriptInterface
    /**
     * Built only on the first GPS Disabled event and reused afterwards, so repeated events show
     * the same dialog instead of stacking new ones.
     */
    private var gpsStatusDialog: AlertDialog? = null

    /**
     * Filled by the Dagger component in initComponent; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userSession: UserSession
    lateinit var locationTracker: LocationTracker
    private val coroutineJob = Job()

    /**
     * Tags the location permission request made in initWorker so onRequestPermissionsResult can
     * match its answer.
     */
    private val locationPermissionRequestCode = 21013

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private val extraHeaders = HashMap<String, String>()

    /**
     * Adding Dispatchers.Main makes launched coroutines run on the UI thread, and the job lets
     * onDestroy cancel them.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineJob + Dispatchers.Main

    /**
     * Starting at 0 means the first back press always falls outside the two-second window and only
     * shows the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Set by handleSobatDeepLink and read, then cleared, by handleCameraResult.
     */
    private var pendingCallbackName = ""

    companion object {
        /**
         * Reuses the chrome client's own code so onActivityResult can route its attach-file result
         * back to it.
         */
        const val FILE_PICKER_REQUEST_CODE = BaseChromeWebViewClient.ATTACH_FILE_REQUEST
        const val SOBAT_DEEP_LINK_SCHEME = "sobattokopedia"
        const val IMAGE_PICKER_REQUEST_CODE = 140
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        setContentView(R.layout.activity_main)
        bindViews()
        initComponent()
        // Needs userSession from initComponent and the views from bindViews, so it must stay after
        // both.
        configureWebView()
        configureCookies()
        webView.loadUrl(ApiEndpoints.sobatUrl, extraHeaders)
        // Both initWorker and checkGpsStatus act only if fine location is granted; a later grant
        // reruns initWorker but not checkGpsStatus.
        initWorker()
        checkGpsStatus()
        reportNonFatal()
    }

    private fun initWorker() {
        if (PermissionHelper(this).hasFineLocationPermission()) {
            // Observed with this activity as lifecycle owner, so updates stop when it is
            // destroyed.
            PlacePicker(this).getLocationUpdates().observe(this, Observer { location ->
                onLocationUpdate(location)
            })
            // Runs under coroutineJob and is cancelled in onDestroy.
            launch { locationTracker.trackLocation() }
        } else {
            // The answer arrives in onRequestPermissionsResult, where a denial finishes the
            // activity.
            PermissionHelper.requestPermissionsIfNeeded(
                    this,
                    locationPermissionRequestCode,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    private fun onLocationUpdate(location: Location) {
    }

    private fun checkGpsStatus() {
        val permissionHelper = PermissionHelper(this)
        if (permissionHelper.hasFineLocationPermission()) {
            PlacePicker(this).getGpsStatus().observe(this, Observer { status ->
                when (status) {
                    is GpsStatus.Enabled -> {
                    }
                    is GpsStatus.Disabled -> {
                        if (gpsStatusDialog == null) {
                            // The negative action finishes the activity, so declining to open
                            // location settings closes this screen.
                            gpsStatusDialog = createAlertDialog(
                                    message = getString(R.string.msg_gps_disabled),
                                    positiveLabel = getString(android.R.string.ok),
                                    negativeLabel = getString(android.R.string.cancel),
                                    positiveAction = {
                                        gpsStatusDialog?.dismiss()
                                        val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                        startActivity(locationIntent)
                                    },
                                    negativeAction = {
                                        gpsStatusDialog?.dismiss()
                                        finish()
                                    }
                            )
                        }
                        // Called on every Disabled event, including when the dialog already
                        // exists.
                        gpsStatusDialog?.show()
                    }
                }
            })
        }
    }

    private fun initComponent() {
        // onMainActivity fills userSession and locationTracker; the cast throws ClassCastException
        // unless the application is a SobatMainApplication.
        DaggerAppComponent.builder()
                .setSobatComponent((application as SobatMainApplication).appComponent)
                .setSobatModule(AppDependencies(this))
                .build()
                .onMainActivity(this)
    }

    private fun bindViews() {
        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progressbar)
        errorView = findViewById(R.id.errorView)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        // The spinner started by this gesture is stopped in onPageFinished.
        swipeRefresh.setOnRefreshListener { webView.reload() }
        webViewChromeClient = BaseChromeWebViewClient(this, this)
        webViewClient = BaseWebViewClient(this)
    }

    private fun configureWebView() {
        sobatJavascriptInterface = SobatJavascriptInterface(this, webView, this, userSession)

        val crashlytics = FirebaseCrashlytics.getInstance()

        if (userSession.isLoggedIn()) {
            firebaseAnalytics.setUserId(userSession.userId)
            crashlytics.setUserId(userSession.userId)
        } else {
            // A user who is not logged in gets IDs later, when the page reports a login; analytics
            // takes the value even if null, Crashlytics only a non-null one.
            sobatJavascriptInterface.userLoginCallback = {
                firebaseAnalytics.setUserId(it)
                it?.let { crashlytics.setUserId(it) }
            }
        }

        // The attestation result is only logged and does not change what the app does.
        runSafetyNetCheck()

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.pluginState = WebSettings.PluginState.ON

        // Exposed to page scripts as "Android", the name the scripts injected in onPageFinished
        // call.
        webView.addJavascriptInterface(sobatJavascriptInterface, "Android")

        // API 21 and up blocks mixed content and uses a hardware layer; below API 19 uses a
        // software layer; API 19 and 20 keep the defaults.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }

        // enable developer mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            // Turned on only for debuggable builds running API 19 or newer.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webViewClient.setProgressInterface(object : BaseWebViewClient.ProgressInterface {
            override fun onPageStartLoaded(url: String?) {
                errorView.visibility = View.GONE
                // Kept hidden while loading and shown again in onPageFinished.
                webView.visibility = View.INVISIBLE
            }

            override fun onPageNoInternetConnection(url: String?) {
                errorView.visibility = View.VISIBLE
                // setOnClickListener replaces the earlier listener, so repeated offline events
                // leave a single reload action.
                val retry = errorView.findViewById<TextView>(R.id.retryButton)
                retry.setOnClickListener {
                    webView.reload()
                }
            }

            override fun onPageFinished(url: String?) {
                swipeRefresh.isRefreshing = false
                progressBar.visibility = View.GONE
                webView.visibility = View.VISIBLE
                // Watches the body's class and style so swipe refresh is on only while body
                // overflow is not hidden and the body lacks the class
                // react-draggable-transparent-selection.
                webView.loadUrl(
                        """javascript:
                            |var body_observer = new MutationObserver(function(mutations) {
                            |  Android.toggleSwipeRefresh(
                            |    window.getComputedStyle(document.body).overflow != 'hidden'
                            |    && !document.body.classList.contains('react-draggable-transparent-selection')
                            |  );
                            |});
                            |body_observer.observe(
                            |  document.body, 
                            |  { attributes: true,  attributeFilter: ['class', 'style'], childList: false, characterData: false }
                            |);
                            """.trimMargin()
                )
                // The observer fires only on later changes, so this runs the same test once for
                // the page's current state.
                webView.loadUrl(
                        """javascript:Android.toggleSwipeRefresh(
                            |  window.getComputedStyle(document.body).overflow != 'hidden'
                            |  && !document.body.classList.contains('react-draggable-transparent-selection')
                            |);
                            """.trimMargin()
                )
            }
        })

        // Also hides the progress bar when the chrome client reports completion.
        webViewChromeClient.setWebviewListener(object : BaseChromeWebViewClient.WebviewListener {
            override fun onComplete() {
                progressBar.visibility = View.GONE
            }
        })

        webView.webChromeClient = webViewChromeClient
        webView.webViewClient = webViewClient
    }

    private fun configureCookies() {
        CookieHelper.setVersionCookie()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            // Third-party cookies can be enabled per WebView only from API 21; older versions get
            // just the global accept flag.
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // The isInitialized check avoids UninitializedPropertyAccessException if a result
            // arrives before the chrome client exists.
            this::webViewChromeClient.isInitialized &&
                    requestCode == FILE_PICKER_REQUEST_CODE -> {
                webViewChromeClient.onActivityResult(requestCode, resultCode, data)
            }
            // Only MAP_PICKER_REQUEST is in this list, and its result is handed to the JavaScript
            // interface.
            getCameraRequestCodes().contains(requestCode) -> {
                sobatJavascriptInterface.onActivityResult(requestCode, resultCode, data)
            }
            // A cancelled camera result leaves pendingCallbackName set until the next ktp or
            // selfie link overwrites it.
            this::webViewChromeClient.isInitialized &&
                    requestCode == IMAGE_PICKER_REQUEST_CODE &&
                    resultCode == Activity.RESULT_OK -> {
                handleCameraResult(data)
            }
        }
    }

    override fun onBackPressed() {
        // exit only when back is pressed twice within 2 seconds
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // Example: a press at 10000 ms stores that time; a press at 11500 exits because 12000
            // > 11500, while one at 12500 shows the toast again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                showShortToast(getString(R.string.double_press_exit_text))
                lastBackPressTime = System.currentTimeMillis()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Returns without calling super when the activity has not finished setup.
        if (!this::webViewClient.isInitialized) {
            return
        }

        when (requestCode) {
            SobatJavascriptInterface.MAP_PERMISSSION, SobatJavascriptInterface.GPS_PERMISSION_CURRENT_LOCATION -> {
                sobatJavascriptInterface.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
            locationPermissionRequestCode -> {
                // On a grant initWorker runs again, and this time it starts the location
                // observers.
                if (PermissionHelper.isPermissionResultGranted(requestCode, locationPermissionRequestCode, grantResults)) {
                    initWorker()
                } else {
                    showShortToast(getString(R.string.permission_location_rationale))
                    finish()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Returns true only for a handled "android-js-call" link; false lets the WebView load the URL
     * itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        val urlScheme = uri.scheme

        return when (urlScheme) {
            "android-js-call" -> handleSobatDeepLink(uri)
            else -> false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the children, so coroutineJob itself stays active.
        coroutineJob.children.forEach { it.cancel() }
    }

    private fun getCameraRequestCodes() = intArrayOf(SobatJavascriptInterface.MAP_PICKER_REQUEST)

    private fun handleCameraResult(data: Intent?) {
        // The camera screen returns the image path as the "path" extra, and imageFileToBase64
        // reads that file.
        val path = data?.getStringExtra("path")
        val base64 = path?.imageFileToBase64()

        // The callback name comes from the page's link: only a plain function name is run.
        if (path != null && base64 != null && pendingCallbackName.matches(Regex("[A-Za-z_$][\\w$.]*"))) {
            // Calls the page's function with the path and the base64 text as two string arguments.
            webView.loadUrl("javascript:$pendingCallbackName('$path', '$base64')")
        }
        // Cleared whether or not the callback ran, so a later result cannot reuse an old name.
        pendingCallbackName = ""
    }

    private fun handleSobatDeepLink(uri: Uri): Boolean {
        // Any other host returns false, so the WebView loads the link as usual.
        if (uri.host != "ktp" && uri.host != "selfie") {
            return false
        }

        pendingCallbackName = uri.lastPathSegment.orEmpty()

        // The file is created before the camera opens, and its path goes in the query so the
        // camera screen knows where to write.
        val file = ImageFileFactory.createImageFile(this)

        val cameraIntentUrl = with(Uri.parse("$SOBAT_DEEP_LINK_SCHEME://cameraview").buildUpon()) {
            appendQueryParameter("path", file.toString())
            build()
        }

        // The result comes back to onActivityResult under IMAGE_PICKER_REQUEST_CODE.
        startActivityForResult(
            Intent(Intent.ACTION_VIEW, cameraIntentUrl),
            IMAGE_PICKER_REQUEST_CODE
        )

        return true
    }

    private fun runSafetyNetCheck() {
        val safetyNetChecker = SafetyNetChecker(this)
        safetyNetChecker.requestAttestation { _, ctsProfileMatch, basicIntegrity, advice, _ ->
            Log.d("SobatApp", "SafetyNet results basic: $basicIntegrity, strict: $ctsProfileMatch, advice: $advice")
        }
    }

    private fun reportNonFatal() {
        // Records a new non-fatal exception each time onCreate runs.
        FirebaseCrashlytics.getInstance().recordException(Exception("send non-fatal event"))
    }
}
