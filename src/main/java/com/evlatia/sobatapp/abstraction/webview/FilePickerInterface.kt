/*
 * Lets the web chrome client start an activity for a result through its host.
 */
package com.evlatia.sobatapp.abstraction.webview

import android.content.Intent

interface FilePickerInterface {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
