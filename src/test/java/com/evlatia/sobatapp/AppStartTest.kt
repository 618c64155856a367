/*
 * Starts MainActivity under Robolectric and checks that its WebView's last loaded URL is
 * ApiEndpoints.sobatUrl.
 */
package com.evlatia.sobatapp

import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import app.endpoints.ApiEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherStartsMainActivityOnThePortal() {
        giveAppIdentity()
        // The application must be the app's own SobatMainApplication before the activity starts.
        assertTrue(RuntimeEnvironment.getApplication() is SobatMainApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals(ApiEndpoints.sobatUrl, shadowOf(webView).lastLoadedUrl)
    }
}
