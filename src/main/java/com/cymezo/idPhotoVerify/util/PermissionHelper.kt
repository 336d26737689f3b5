/*
 * Requests one runtime permission for an activity and reports the outcome through three callbacks:
 * granted, denied, or denied in a way the user will not be asked about again. `request` stores a
 * listener under the request code. It then reports success at once if the API level is below 23 or
 * the permission is already held. Otherwise it shows a consent dialog before the system prompt, or
 * reports denial if no message is given. The activity must pass its permission result to
 * `handleResult`, which finds the listener by the same code. Counters in `GlobalConfig` decide
 * whether a refusal counts as a plain denial or a lasting one.
 */
package com.cymezo.idPhotoVerify.util

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.view.dialog.PermissionDialog

/**
 * 权限工具类
 */
class PermissionHelper(private val activity: BaseActivity) {

    object Code {
        const val READ_STORAGE = 1001
        const val WRITE_STORAGE = 1002
        const val CAMERA = 1003
    }

    object Permission {
        const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
        const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
        const val CAMERA = "android.permission.CAMERA"
    }

    interface OnRequestListener {
        fun onGranted()
        fun onDenied()
        fun onNoDenied()
    }

    /**
     * Holds one listener per request code. A later request with the same code replaces the earlier
     * listener, so `handleResult` reports to the most recent caller.
     */
    private val requestMap: SparseArray<OnRequestListener> = SparseArray()

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED
    }

    fun request(code: Int, permission: String, onGrant: () -> Unit, onDeny: () -> Unit, onNoDenied: () -> Unit, message: String?) {

        val cListener = object : OnRequestListener {

            override fun onGranted() {
                onGrant.invoke()
            }

            override fun onDenied() {
                onDeny.invoke()
            }

            override fun onNoDenied() = onNoDenied.invoke()
        }

        // The listener is stored before the early returns, so a result that arrives later for this
        // code can still find it.
        requestMap.put(code, cListener)
        // Runtime permissions start at API 23. Older versions grant them at install time, so
        // success is reported at once.
        if (Build.VERSION.SDK_INT < 23) {
            cListener.onGranted()
            return
        }
        if (hasPermission(permission)) cListener.onGranted() else {
            // With no message the system prompt is never shown, and the caller gets `onDenied`
            // straight away.
            if (message != null) {
                // The dialog is built on the UI thread, so `request` can be called from any
                // thread.
                activity.runOnUiThread({ showPermissionDialog(code, permission, message, cListener) })
            } else {
                cListener.onDenied()
            }
        }
    }

    /**
     * Same as `request`, with the arguments passed through unchanged.
     */
    fun requestPermission(code: Int, permission: String, onGrant: () -> Unit, onDeny: () -> Unit, onNoDenied: () -> Unit, message: String?) =
            request(code, permission, onGrant, onDeny, onNoDenied, message)

    private fun showPermissionDialog(requestCode: Int, permission: String, message: String, onRequestListener: OnRequestListener) {
        val dialog = PermissionDialog(activity)
        dialog.setListener(object : PermissionDialog.InputDialogListener {
            override fun onConfirmed() {

                // A rationale being due means an earlier refusal did not block further prompts.
                // Resetting that code's counter to 0 lets the next refusal again get a plain
                // `onDenied` in `handleResult`.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    when (requestCode) {
                        PermissionHelper.Code.CAMERA -> GlobalConfig.getInstance().loginCount = 0
                        PermissionHelper.Code.READ_STORAGE -> GlobalConfig.getInstance().shareCount = 0
                        PermissionHelper.Code.WRITE_STORAGE -> GlobalConfig.getInstance().selectedPageIndex = 0
                    }
                }
                // The result arrives in the activity's permission callback, which must forward it
                // to `handleResult` with this `requestCode`.
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            }

            override fun onCancel() {
                onRequestListener.onDenied()
            }
        })
        dialog.show()
        dialog.setShowText("取消", "同意")
        dialog.showTitle(activity.getString(R.string.permission_title))
        dialog.showContent(message)
    }

    private fun showRationaleDialog(requestCode: Int, permission: String, message: String?) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, which -> ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode) }.show()
    }

    fun handleResult(requestCode: Int, grantResults: IntArray, permissions: Array<String>) {
        val listener = requestMap[requestCode]
        if (listener != null) {
            // Only the first entry is checked, because each request asks for exactly one
            // permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onGranted()
            } else {
                try {
                    // This is true when the user refused but can still be asked again, so the
                    // refusal is reported as a plain denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                        listener.onDenied()
                    } else {
                        // Each code gets one plain denial before it is treated as permanently denied
                        when (requestCode) {
                            // Example: `loginCount` 0 is raised to 1 and `onDenied` is reported. A
                            // further such refusal finds 1 and gets `onNoDenied`, until the
                            // confirm step in the dialog resets it to 0.
                            PermissionHelper.Code.CAMERA -> if (GlobalConfig.getInstance().loginCount == 0) {
                                GlobalConfig.getInstance().loginCount++
                                listener.onDenied()
                            } else {
                                listener.onNoDenied()
                            }
                            PermissionHelper.Code.READ_STORAGE -> if (GlobalConfig.getInstance().shareCount == 0) {
                                GlobalConfig.getInstance().shareCount++
                                listener.onDenied()
                            } else {
                                listener.onNoDenied()
                            }
                            PermissionHelper.Code.WRITE_STORAGE -> if (GlobalConfig.getInstance().selectedPageIndex == 0) {
                                GlobalConfig.getInstance().selectedPageIndex++
                                listener.onDenied()
                            } else {
                                listener.onNoDenied()
                            }
                            else -> listener.onNoDenied()
                        }
                    }
                } catch (e: Exception) {
                    // Any exception here, including an empty permissions array, is reported as a
                    // plain denial.
                    listener.onDenied()
                }
            }
        }
    }

}
