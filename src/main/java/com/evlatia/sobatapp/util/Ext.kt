/*
 * Extension helpers for dialogs, toasts, image encoding, JSON, coroutine launching and
 * connectivity checks. imageFileToBase64 is the involved path: it decodes an image path and
 * re-encodes it as JPEG. While the file on disk is over 500 KB, it halves the image, overwrites
 * the file and re-encodes, calling saveToFile, fileSizeKb, bitmapToJpegBytes and bytesToBase64 in
 * that order.
 */
package com.evlatia.sobatapp.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The dialog and button index are ignored; only the action runs.
 */
private fun invokePositiveAction(positiveAction: () -> Unit, dialogInterface: DialogInterface, i: Int) {
    positiveAction.invoke()
}

private fun invokeNegativeAction(negativeAction: () -> Unit, dialogInterface: DialogInterface, i: Int) {
    negativeAction.invoke()
}

/**
 * Buttons are added only for non-empty labels, so an action whose label is empty is never called;
 * with the default cancelable false, back presses and outside taps don't close the dialog.
 */
fun Context.createAlertDialog(
    title: String = "",
    message: String = "",
    positiveLabel: String = "",
    negativeLabel: String = "",
    positiveAction: () -> Unit,
    negativeAction: () -> Unit,
    cancelable: Boolean = false
): AlertDialog {
    val alertDialog = AlertDialog.Builder(this)
    if (title.isNotEmpty()) alertDialog.setTitle(title)
    if (message.isNotEmpty()) alertDialog.setMessage(message)
    if (positiveLabel.isNotEmpty()) alertDialog.setPositiveButton(positiveLabel, { dialogInterface, i ->
        invokePositiveAction(positiveAction, dialogInterface, i)
    })
    if (negativeLabel.isNotEmpty()) alertDialog.setNegativeButton(negativeLabel, { dialogInterface, i ->
        invokeNegativeAction(negativeAction, dialogInterface, i)
    })
    alertDialog.setCancelable(cancelable)

    return alertDialog.create()
}

fun Context.showShortToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.showLongToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * Overwrites the file at this path with smaller copies while it exceeds 500 KB.
 */
fun String.imageFileToBase64(): String {
    val bitmap = BitmapFactory.decodeFile(this)
    val byteArrOutputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrOutputStream)
    var byteArr = byteArrOutputStream.toByteArray()
    val file = File(this)
    var size = fileSizeKb(file)
    var base64Str = byteArr.bytesToBase64()

    // Size comes from the file on disk, not from byteArr; each pass halves width and height, so
    // 4000x3000 becomes 2000x1500.
    while (size > 500) {
        val tempBitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.size)
        val resizedBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.width / 2, tempBitmap.height / 2, false)
        tempBitmap.recycle()
        // Must come before bitmapToJpegBytes, which recycles resizedBitmap.
        resizedBitmap.saveToFile(file)
        size = fileSizeKb(file)
        byteArr = resizedBitmap.bitmapToJpegBytes()
        base64Str = byteArr.bytesToBase64()
    }

    return base64Str
}

/**
 * Recycles this bitmap after encoding, so callers must not use it afterwards.
 */
fun Bitmap.bitmapToJpegBytes(): ByteArray {
    val byteArrOutputStream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.JPEG, 100, byteArrOutputStream)
    val byteArr = byteArrOutputStream.toByteArray()
    this.recycle()
    return byteArr
}

fun ByteArray.bytesToBase64(): String {
    return Base64.encodeToString(this, Base64.DEFAULT)
}

/**
 * Integer division rounds down: a 1535-byte file gives 1.
 */
fun fileSizeKb(file: File): Long = file.length() / 1024

/**
 * Deletes and rewrites the file; any failure is ignored without logging.
 */
private fun Bitmap.saveToFile(file: File) {
    try {
        if (file.exists()) {
            file.delete()
        }
        val fos = FileOutputStream(file)
        this.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.close()
    } catch (e: Exception) {

    }
}

private val gson = Gson()

/**
 * Returns an empty string for null input and for any Gson exception, which is logged.
 */
fun Any?.toJson(): String {
    try {
        return if (this != null) {
            gson.toJson(this)
        } else {
            ""
        }
    } catch (e: Exception) {
        Timber.e("error json encoding %s", e.toString())
        return ""
    }
}

/**
 * Launches [coroutine] in [scope]; any Throwable it throws is passed to [onError].
 */
fun safeLaunch(scope: CoroutineScope, coroutine: suspend CoroutineScope.() -> Unit, onError: (Throwable) -> Unit) {
    // A CancellationException thrown inside coroutine is also caught here and passed to onError.
    scope.launch {
        try {
            coroutine()
        } catch (error: Throwable) {
            onError(error)
        }
    }
}

fun isNetworkConnected(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    // False when there is no active network at all.
    return activeNetwork != null && activeNetwork.isConnected
}
