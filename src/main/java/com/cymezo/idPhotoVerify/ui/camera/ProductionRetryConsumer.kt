/*
 * Handles polling errors: a message containing the unfinished-production marker schedules another
 * getMakeImage after 3000 ms through RetryRunnable; other errors toast and hide loading.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.os.Handler
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

internal class ProductionRetryConsumer(val activity: ImageMarryCheckerActivity, val imageKey: String, val taskid: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (e.message?.contains("制作未完成") == true) {
            Handler().postDelayed(RetryRunnable(this), 3000)
        } else {
            ToastUtil.showError(e)
            activity.hideLoading()
        }
    }
}
