/*
 * Stores a cookie carrying the build's version name in the WebView cookie manager for one fixed
 * domain.
 */
package com.evlatia.sobatapp.util

import android.webkit.CookieManager
import com.common.config.BuildInfo

object CookieHelper {
    private val cookieManager = CookieManager.getInstance()

    fun setVersionCookie() {
        cookieManager.setCookie(".marketplace.example", "X-APP-VERSION=${BuildInfo.VERSION_NAME}")
    }
}
