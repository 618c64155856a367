package com.evlatia.sobatapp.abstraction.webview

import android.webkit.WebView

interface WebViewClientCallback {
    fun shouldOverriddeUrlLoading(webview: WebView, url: String): Boolean
}
