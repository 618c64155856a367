/*
 * WebView subclass that only passes each of the three standard constructors to WebView, so it can
 * be created in code or inflated from XML.
 */
package com.evlatia.sobatapp.abstraction.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class BaseWebView : WebView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
