/*
 * Base for screens that pick a photo and run it through ImageChecker against a spec. openAlbum
 * asks for storage read permission, then logs a click event and opens the chooser, and a denial
 * leads to the settings dialog. A result with request code 2222 and RESULT_OK re-initialises
 * ImageChecker with the current spec and hands it the intent data. showErrorDialog asks the user
 * to retake the photo, and startDoodleActivity opens PictureEditActivity with the spec and image
 * key.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.Manifest
import android.content.Intent
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.edit.PictureEditActivity
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.umeng.analytics.MobclickAgent

abstract class ImageCheckerActivity : BaseActivity(), ImageCheckerView {
    protected var spec: Spec? = null

    fun openAlbum() {
        permissionHelper.requestPermission(1003, Manifest.permission.READ_EXTERNAL_STORAGE, {
            choose()
        }, {
        }, {
            showPermissionDenied()
        }, "需要使用读SD卡权限用来制作证件照")
    }

    fun checkAnother() = openAlbum()

    private fun choose() {
        MobclickAgent.onEvent(this, CountClick.CameraAlbum.key)
        chooseImage()
    }

    fun showPermissionDenied() {
        showToSettingDialog()
    }

    fun showSpecName(name: String) {
        setTitle(name)
    }

    /**
     * Other request codes, or a cancelled 2222, fall through to BaseActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            ImageChecker.init(spec, disposables)
            ImageChecker.handleImageRequest(this, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ImageChecker is shared state, so it is released when this screen is destroyed.
        ImageChecker.release()
    }

    override fun showErrorDialog(message: String) {
        TwoButtonAlertDialog.Builder(this)
                .title("请重新拍照")
                .message(message)
                .build()
                .show()
    }

    override fun startDoodleActivity(imageKey: String) {
        val intent = Intent(this, PictureEditActivity::class.java)
        intent.putExtra("spec", spec)
        intent.putExtra("image key", imageKey)
        startActivity(intent)
    }
}
