/*
 * Tracks device tilt from the orientation sensor, snapped to 0, 90, 180 or 270, and lets callers
 * freeze the latest value with saveRotation and read it later.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener

class CameraOrientationListener(context: Context) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
    private var currentRotation = 0
    private var savedRotation = 0

    override fun onOrientationChanged(orientation: Int) {
        if (orientation != ORIENTATION_UNKNOWN) {
            currentRotation = calculateRotation(orientation)
        }
    }

    fun getSavedRotation() = savedRotation

    fun saveRotation() {
        savedRotation = currentRotation
    }

    /**
     * Buckets centre on right angles: 46..135 gives 90, 136..225 gives 180, 226..315 gives 270,
     * else 0; e.g. 300 yields 270.
     */
    private fun calculateRotation(i: Int): Int {
        if (i in 46..315) {
            if (i in 136..225) {
                return 180
            }
            return if (i in 226..315) {
                270
            } else {
                90
            }
        }
        return 0
    }
}
