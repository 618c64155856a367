/*
 * Hosts the camera screen: on first creation it adds one CameraFragment under TAG, and Back first
 * lets that fragment leave photo review.
 */
package com.evlatia.cameraview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evlatia.cameraview.preview.CameraFragment

class CameraActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "Camera_View"
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG)
        var interceptBack = false

        if (fragment != null && fragment is CameraFragment) {
            // cancelPhotoReview returns true only when review controls were showing, so Back then
            // only returns to the preview instead of closing the activity.
            interceptBack = fragment.cancelPhotoReview()
        }

        if (!interceptBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.camera_activity)

        // Skipped on recreation, since the fragment manager restores the tagged fragment and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            // add initial fragment (camera)
            val fragments = supportFragmentManager.beginTransaction()
            fragments.add(R.id.container, CameraFragment.createInstance(), TAG)
            fragments.commit()
        }
    }
}
