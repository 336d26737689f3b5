/*
 * Base layout that keeps its host activity from set, which must run first because the other
 * methods read it. One helper opens the Unicorn service screen with its title and FAQ group from
 * GlobalConfig. checkUpdate fetches the server version and then either offers an update dialog or
 * shows an up-to-date toast.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Version
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.dialog.TwoButtonAlertDialog
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn

abstract class ServicesAndSettings
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {
    // Only set assigns this, and reading it before then throws
    // UninitializedPropertyAccessException.
    protected lateinit var activity: BaseActivity

    private fun onCanUpdate() {
        // Confirming the dialog hands the activity to PackageUtils.updateApp.
        TwoButtonAlertDialog.Builder(activity).title("版本更新").message("确定要更新吗~~")
                .ok(null) { PackageUtils.updateApp(activity) }
                .build().show()
    }

    private fun onNoUpdate() {
        ToastUtil.show("当前是最新版本了~~")
    }

    // Overrides must still assign activity, or later calls throw.
    open fun set(baseActivity: BaseActivity) {
        activity = baseActivity
    }

    // Opens the customer service chat
    protected fun copyWechatCode() {
        val info = ConsultSource("", "", "")
        info.title = GlobalConfig.config.consultTitle
        info.faqGroupId = GlobalConfig.config.faqGroupId
        Unicorn.openServiceActivity(activity, "客服", info)
    }

    protected fun checkUpdate() {
        // The subscription is added to the activity's disposables, so the activity can dispose it.
        activity.disposables.add(activity.apiService.version()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.transformer())
                .subscribe({ t: Version ->
                    when (val version = t.androidVersion) {
                        // A missing Android version is treated as already up to date.
                        null -> {
                            onNoUpdate()
                        }
                        else -> {
                            // Only a strictly lower local code prompts, e.g. local 12 against
                            // server 13 shows the dialog, while 13 against 13 shows the toast.
                            if (GlobalConfig.config.appVersionCode() < version) {
                                onCanUpdate()
                            } else {
                                onNoUpdate()
                            }
                        }
                    }
                }, { activity.showError(it) }))
    }
}
