/*
 * View contract to open the doodle screen or show an error dialog.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.ui.base.MvpView

interface ImageCheckerView:MvpView {
    fun startDoodleActivity(imageKey:String)
    fun showErrorDialog(message: String = "环境检测未通过")
}
