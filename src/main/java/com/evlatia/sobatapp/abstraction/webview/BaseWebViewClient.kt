/*
 * WebViewClient that reports page start, page finish and offline load errors to an optional
 * ProgressInterface, and shows a dialog on SSL errors. It leaves the decision on string-URL
 * navigation to the WebViewClientCallback given at construction. The progress listener is attached
 * later through setProgressInterface.
 */
package com.evlatia.sobatapp.abstraction.webview

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.evlatia.sobatapp.R
import com.evlatia.sobatapp.util.isNetworkConnected

class BaseWebViewClient(val webViewCallback: WebViewClientCallback) : WebViewClient() {

    /**
     * Optional; until setProgressInterface is called, page events are not reported.
     */
    private var progressInterface: ProgressInterface? = null

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Passes the WebView's current URL rather than the url argument, and the same holds in
        // onPageStarted.
        progressInterface?.onPageFinished(view?.url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressInterface?.onPageStartLoaded(view?.url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        view?.let { webView ->
            webView.context?.let {
                // Reported only when the device has no network; errors that happen while connected
                // are not forwarded.
                if (!isNetworkConnected(it)) {
                    progressInterface?.onPageNoInternetConnection(view.url)
                }
            }
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)

        view?.let { webView ->
            webView.context?.let {
                // The dialog offers only a cancel button, which calls handler.cancel().
                AlertDialog.Builder(it).apply {
                    setMessage(R.string.cs_notification_error_ssl_cert_invalid)
                    setNegativeButton("cancel") { _, _ ->
                        handler?.cancel()
                    }
                }.create().show()
            }
        }
    }

    fun setProgressInterface(progressInterface: ProgressInterface) {
        this.progressInterface = progressInterface
    }

    /**
     * A null view or url returns false so WebView loads the URL itself; otherwise the callback
     * decides.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if(view == null || url == null) {
            false
        } else {
            webViewCallback.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * This request-based overload uses WebViewClient's default and does not consult
     * webViewCallback.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }

    interface ProgressInterface {
        fun onPageFinished(url: String?)

        fun onPageStartLoaded(url: String?)

        fun onPageNoInternetConnection(url: String?)
    }
}
