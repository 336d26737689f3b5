/*
 * On dialog confirmation, stores "登录" plus the entered value under the "Userid" preference key; a
 * null value is stored as "登录null".
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import com.cymezo.idPhotoVerify.view.dialog.InputNewDialog

class UserIdInputListener internal constructor() : InputNewDialog.InputDialogListener {
    override fun onConfirmed(value: String?) {
        SharedPreferenceHelper.putString("Userid", "登录" + value)
    }
}
