/*
 * Declares a hook that decides whether a WebView URL load is overridden.
 */
package com.evlatia.sobatapp.abstraction.webview

import android.webkit.WebView

interface WebViewClientCallback {
    fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean
}
