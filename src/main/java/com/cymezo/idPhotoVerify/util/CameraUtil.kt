/*
 * Camera helpers built on the android.hardware.Camera API: feature checks through the
 * PackageManager, opening a camera by ID without throwing, and looking up a camera ID by facing
 * direction. findCameraId and getDefaultCameraId supply the ID that openCamera takes, but they
 * return -1 when no camera faces the requested way.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera

object CameraUtil {
    @JvmStatic
    fun hasCamera(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

    }

    @JvmStatic
    fun lacksFrontCamera(context: Context): Boolean {
        return !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    @JvmStatic
    fun lacksFlash(context: Context): Boolean {
        return !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Any exception from opening, such as a busy camera or an invalid ID, is logged and turned
     * into null.
     */
    @JvmStatic
    fun openCamera(cameraId: Int): Camera? {
        val camera: Camera
        try {
            camera = Camera.open(cameraId)
        } catch (e: Exception) {
            LogUtil.logger.log(e)
            return null
        }

        return camera
    }

    // Return the ID of camera with specific facing (front / back)
    @JvmStatic
    fun findCameraId(facing: Int): Int {
        // Gets the number of available cameras on the device
        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        // The first match in index order wins, and the single CameraInfo object is refilled on
        // each pass.
        for (i in 0 until numberOfCameras) {
            Camera.getCameraInfo(i, cameraInfo)

            if (cameraInfo.facing == facing) {
                return i
            }
        }
        return -1 // No camera found
    }

    @JvmStatic
    fun getDefaultCameraId(): Int {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
    }
}
