/*
 * Creates an empty, uniquely named .jpg file in the app's external cache directory, or returns
 * null when that directory is unavailable.
 */
package com.evlatia.sobatapp.util

import android.app.Activity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object ImageFileFactory {
    fun createImageFile(activity: Activity): File? {
        // createTempFile appends a unique part after this img_ timestamp prefix.
        val fileName = "img_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
        val storageDir = activity.externalCacheDir
        return if (storageDir != null) {
            File.createTempFile(
                fileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
            )
        } else {
            null
        }
    }
}
