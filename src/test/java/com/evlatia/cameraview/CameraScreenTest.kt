/*
 * Exercises the camera screen and its photo helper under Robolectric. CameraActivity is started by
 * an ACTION_VIEW deep link whose path query names the file to write. Its single CameraFragment is
 * driven by clicking views and by feeding JPEG bytes to its picture callback, and the tests then
 * check which buttons are visible, the activity result and the file on disk. PhotoSaver is tested
 * on its own for rotation, scaling, watermark, kept EXIF tags and cache cleanup. Reflection
 * reaches the fields pictureCallback, cameraController, cameraId and camera, so renaming any of
 * them breaks these tests.
 */
package com.evlatia.cameraview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.exifinterface.media.ExifInterface
import com.evlatia.cameraview.image.PhotoSaver
import com.evlatia.cameraview.preview.CameraFragment
import com.evlatia.cameraview.preview.CameraPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds an all-white JPEG of the given size at quality 95; the white fill lets the watermark
     * test tell drawn marks from background by brightness alone.
     */
    private fun jpeg(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    private fun open(path: String, grant: Boolean = true): CameraActivity {
        // Granting is skipped only when grant is false, which leaves CAMERA ungranted so the
        // permission request can be tested.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Flash support is declared on every open; the flash test expects the flash buttons to be
        // shown.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        // The path query parameter is where the activity writes the photo and what it returns as
        // the "path" extra, as the first test checks.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sobattokopedia://cameraview?path=$path"))
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
    }

    /**
     * single() fails the test if the activity holds no fragment or more than one.
     */
    private fun CameraActivity.fragment() = supportFragmentManager.fragments.single() as CameraFragment
    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private fun CameraActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The camera hardware's part: hands the picture callback the JPEG it took. */
    private fun CameraActivity.takePhoto(bytes: ByteArray) {
        // The click comes first so the fragment has started a capture before its callback receives
        // the bytes.
        findViewById<View>(R.id.captureButton).performClick()
        val callback = CameraFragment::class.java.getDeclaredField("pictureCallback").apply { isAccessible = true }
        (callback.get(fragment()) as Camera.PictureCallback).onPictureTaken(bytes, Camera.open(0))
    }

    @Test
    fun captureReviewAndOkReturnThePhotoPath() {
        val path = File(app.externalCacheDir, "ktp.jpg").path
        val activity = open(path)
        assertTrue(activity.visible(R.id.captureButton))
        assertFalse(activity.visible(R.id.photoOk))

        // A 120 by 80 JPEG goes through the callback; afterwards the review OK button replaces the
        // capture button, and the file at path decodes to a real image.
        activity.takePhoto(jpeg(120, 80))
        assertTrue(activity.visible(R.id.photoOk))
        assertFalse(activity.visible(R.id.captureButton))
        assertTrue(BitmapFactory.decodeFile(path).width > 0)

        activity.findViewById<View>(R.id.photoOk).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(path, shadowOf(activity).resultIntent.getStringExtra("path"))
    }

    @Test
    fun cancelAndBackReturnToThePreviewAndExitFinishes() {
        val activity = open(File(app.externalCacheDir, "selfie.jpg").path)
        activity.takePhoto(jpeg(60, 40))
        // Cancel returns to the preview; the second photo then shows that back does the same
        // instead of finishing, leaving only the exit button to finish.
        activity.findViewById<View>(R.id.photoCancel).performClick()
        assertTrue(activity.visible(R.id.captureButton))
        assertFalse(activity.visible(R.id.photoCancel))

        activity.takePhoto(jpeg(60, 40))
        activity.onBackPressed()
        assertTrue(activity.visible(R.id.captureButton))
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.cameraExit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun flashCyclesOffOnAutoAndSwitchTogglesTheCamera() {
        val activity = open(File(app.externalCacheDir, "f.jpg").path)
        // The list ends with flashOff again, so at i = 2 the click on flashAuto is checked to
        // bring back flashOff, closing the cycle off, on, auto, off.
        val order = listOf(R.id.flashOff, R.id.flashOn, R.id.flashAuto, R.id.flashOff)
        for (i in 0 until 3) {
            assertTrue(activity.visible(order[i]))
            activity.findViewById<View>(order[i]).performClick()
            assertFalse(activity.visible(order[i]))
            assertTrue(activity.visible(order[i + 1]))
        }

        // cameraController is read from the fragment and cameraId from CameraPreview; the
        // assertion below shows the preview starts on the front camera.
        val controller = CameraFragment::class.java.getDeclaredField("cameraController").apply { isAccessible = true }
            .get(activity.fragment()) as CameraPreview
        val cameraId = CameraPreview::class.java.getDeclaredField("cameraId").apply { isAccessible = true }
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraId.get(controller))

        // A photo from the front camera is rotated by that camera's sensor, the mirrored way.
        for ((id, degrees) in listOf(Camera.CameraInfo.CAMERA_FACING_BACK to 90, Camera.CameraInfo.CAMERA_FACING_FRONT to 270)) {
            // Camera infos are registered before surfaceCreated, so the camera opened there has a
            // known facing and sensor orientation: back 90, front 270.
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { facing = id; orientation = degrees })
        }
        // surfaceCreated is called directly with the holder of the frame's first child, which must
        // be the SurfaceView, so a camera is open before the capture click.
        controller.surfaceCreated((activity.findViewById<FrameLayout>(R.id.cameraFrame).getChildAt(0) as SurfaceView).holder)
        activity.findViewById<View>(R.id.captureButton).performClick()
        val camera = CameraPreview::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(controller) as Camera
        // 270 is the front camera's orientation, not the back camera's 90, because cameraId is
        // still the front one here.
        assertEquals(270, shadowOf(camera.parameters).rotation)

        activity.findViewById<View>(R.id.cameraSwitch).performClick()
        // One switch click moves cameraId from front to back.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, cameraId.get(controller))
    }

    @Test
    fun withoutCameraPermissionItAsksAndADenialFinishes() {
        val activity = open(File(app.externalCacheDir, "p.jpg").path, grant = false)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // The denial goes straight to the fragment with request code 998, and the activity is
        // expected to finish.
        activity.fragment().onRequestPermissionsResult(998, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savedPhotoIsRotatedScaledWatermarkedAndKeepsItsTags() {
        val file = File(app.externalCacheDir, "exif.jpg")
        file.writeBytes(jpeg(400, 200))
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            setAttribute(ExifInterface.TAG_MAKE, "Evlatia")
            setAttribute(ExifInterface.TAG_MODEL, "Phone 1")
            saveAttributes()
        }

        // 300 is the size limit passed in; the file is overwritten in place.
        PhotoSaver.saveWatermarkedJpeg(file.path, file.readBytes(), 300, "WATERMARK WATERMARK")

        val saved = BitmapFactory.decodeFile(file.path)
        // Worked numbers: the 400 by 200 image tagged ROTATE_90 is turned to 200 by 400, then its
        // longer side of 400 is scaled to 300, a factor of 0.75, so the width is 200 × 0.75 = 150.
        assertEquals(150, saved.width)
        assertEquals(300, saved.height)
        // On a white background the red channel serves as brightness.
        val luminance = { x: Int, y: Int -> Color.red(saved.getPixel(x, y)) }
        // Scans x 0 to 59 and y 288 to 297, a strip at the bottom of the 300-pixel-high result;
        // any pixel with red below 200 counts as the watermark.
        val bottomLeftMin = (0 until 60).flatMap { x -> (288 until 298).map { y -> luminance(x, y) } }.minOrNull()!!
        assertTrue("watermark drawn at the bottom-left", bottomLeftMin < 200)
        assertTrue("top-right stays white", luminance(140, 10) > 240)
        val exif = ExifInterface(file.path)
        // Orientation is expected as UNDEFINED because the pixels are already turned, while make
        // and model are carried over.
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1))
        assertEquals("Evlatia", exif.getAttribute(ExifInterface.TAG_MAKE))
        assertEquals("Phone 1", exif.getAttribute(ExifInterface.TAG_MODEL))
    }

    @Test
    fun deleteCachedJpegsDeletesOnlyJpgFiles() {
        val dir = app.externalCacheDir!!
        val names = listOf("a.jpg", "b.png", "c.jpeg", "d.jpg.txt")
        names.forEach { File(dir, it).writeText("x") }
        PhotoSaver.deleteCachedJpegs(app)
        // Only a.jpg is gone, while c.jpeg, b.png and d.jpg.txt survive, so the match is on the
        // exact .jpg ending.
        assertEquals(listOf(false, true, true, true), names.map { File(dir, it).exists() })
    }
}
