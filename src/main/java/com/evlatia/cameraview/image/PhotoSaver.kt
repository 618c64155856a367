/*
 * Turns JPEG bytes into a rotated, scaled-down, watermarked JPEG written over an existing file,
 * while keeping the EXIF tags that file held before. saveWatermarkedJpeg reads the tags from the
 * target file first, because writing the new bytes replaces them. It then decodes, rotates, scales
 * and watermarks the bitmap, writes it, and writes the tags back with the orientation entry
 * cleared so the already-turned pixels are not turned again. createImageFile makes a timestamped
 * temp file in the external cache dir, and deleteCachedJpegs removes ".jpg" files from that same
 * dir.
 */
package com.evlatia.cameraview.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

object PhotoSaver {

    /**
     * Does nothing without a context or an external cache dir. Only files whose extension is
     * exactly "jpg" are deleted, so "JPG" or "jpeg" files stay, and failed deletes are ignored.
     */
    fun deleteCachedJpegs(context: Context?) {
        if (context == null) return
        context.externalCacheDir?.run {
            this.listFiles()?.forEach { if (it.extension == "jpg") it.delete() }
        }
    }

    /**
     * Write JPEG data to the image file.
     * Applies the EXIF rotation, scales the bitmap down and draws the watermark
     * in its bottom-left corner right before writing; the orientation tag is cleared.
     */
    fun saveWatermarkedJpeg(
        imageFile: String,
        dataArray: ByteArray,
        image_width: Int,
        watermark: String
    ) {
        // The tags must be read before FileOutputStream truncates the file, since the bytes
        // produced by compress carry none of them.
        val tags = readExifTags(imageFile)
        var b = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.size)
        // the first tag holds the EXIF orientation
        b = applyExifRotation(b, tags[0])
        // With a null value, writeExifTags does not write the old orientation back.
        tags[0] = null

        // Scaling comes before the watermark, so the text height of 3% is measured against the
        // final output size.
        b = drawWatermark(scaleToFit(b, image_width), watermark, alpha = 90)

        val bos = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 90, bos)
        val bitmapdata = bos.toByteArray()
        FileOutputStream(File(imageFile)).use { fos ->
            fos.write(bitmapdata)
        }
        writeExifTags(imageFile, tags)
    }

    /**
     * Returns the bitmap unchanged for a missing or non-numeric tag. Only the three rotation codes
     * set a rotation; any other number, including the flip and transpose codes, leaves the matrix
     * as identity.
     */
    private fun applyExifRotation(myBitmap: Bitmap, orientation: String?): Bitmap {
        if (orientation == null) {
            return myBitmap
        }

        val orientationInt = try {
            Integer.parseInt(orientation)
        } catch (e: Exception) {
            e.printStackTrace()
            return myBitmap
        }

        val matrix = Matrix()
        when (orientationInt) {
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            else -> {
            }
        }
        return Bitmap.createBitmap(
            myBitmap,
            0,
            0,
            myBitmap.width,
            myBitmap.height,
            matrix,
            true
        )
    }

    /**
     * Copies b onto a new bitmap of the same config and draws the text with its baseline at 1% of
     * the width and 99% of the height. For example, a 4000x3000 image gets text about 90 px tall,
     * starting at x 40 on baseline y 2970.
     */
    private fun drawWatermark(b: Bitmap, watermarkText: String, color: Int = Color.BLACK, alpha: Int = 128, underlineText: Boolean = false): Bitmap {
        val result = Bitmap.createBitmap(b.width, b.height, b.config)

        val canvas = Canvas(result)
        canvas.drawBitmap(b, 0f, 0f, null)

        val paint = Paint()
        paint.color = color
        paint.alpha = alpha
        paint.isAntiAlias = true
        paint.isUnderlineText = underlineText
        fitTextSize(paint, b.height * .03f, watermarkText)
        canvas.drawText(watermarkText, b.width * .01f, b.height * .99f, paint)

        return result
    }


    /**
     * Measures the text at 48 px and scales linearly. If the text is 30 px tall at 48, a target of
     * 90 gives 48 * 90 / 30 = 144. The measured height depends on the glyphs in this particular
     * text.
     */
    private fun fitTextSize(paint: Paint, targetHeight: Float, text: String) {
        val refTextSize = 48f
        paint.textSize = refTextSize

        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)

        val desiredTextSize = refTextSize * targetHeight / bounds.height()
        paint.textSize = desiredTextSize
    }

    /**
     * Caps the longer side at maxImageSize and keeps the aspect ratio. For example, 4000x3000 with
     * a limit of 1600 gives a ratio of 2.5 and 1600x1200. A square takes the first branch, and an
     * image already within the limit is returned as is.
     */
    private fun scaleToFit(realImage: Bitmap, maxImageSize: Int): Bitmap {
        val ratio: Float
        var width: Float
        var height: Float
        try {
            width = realImage.width.toFloat()
            height = realImage.height.toFloat()

            if (width >= height && width > maxImageSize) {
                ratio = width / maxImageSize
                width = maxImageSize.toFloat()
                height /= ratio
                return Bitmap.createScaledBitmap(realImage, width.toInt(), height.toInt(), false)
            }

            if (height > width && height > maxImageSize) {
                ratio = height / maxImageSize
                height = maxImageSize.toFloat()
                width /= ratio
                return Bitmap.createScaledBitmap(realImage, width.toInt(), height.toInt(), false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return realImage
    }



    /**
     * Values come out in ExifTags.tags order, and writeExifTags pairs them back by index, so both
     * must use the same list.
     */
    private fun readExifTags(destinationFile: String) : Array<String?>{
        val exif = androidx.exifinterface.media.ExifInterface(destinationFile)
        return ExifTags.tags.map { exif.getAttribute(it) }.toTypedArray()
    }
    private fun writeExifTags(destinationFile: String, tagValues:Array<String?>) {
        val exif = androidx.exifinterface.media.ExifInterface(destinationFile)
        ExifTags.tags.forEachIndexed { i, s -> exif.setAttribute(s, tagValues[i]) }
        exif.saveAttributes()
    }

    /**
     * createTempFile adds a unique part before ".jpg", so two calls in the same second still get
     * different files. Returns null when there is no external cache dir.
     */
    fun createImageFile(activity: Activity): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir = activity.externalCacheDir
        return if (storageDir == null)
            null
        else
            File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
            )
    }
}
