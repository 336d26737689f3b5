/*
 * Sends a photo check for an id and image key through the attached view's data source. The request
 * runs through the IO scheduler transformer and the mapped result goes back to the view's
 * showResult. A toast appears when the request starts, and loading is hidden when it ends.
 */
package com.cymezo.idPhotoVerify.ui.detection

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.CheckRequest
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

class DetectPresenter : Presenter<DetectView>() {

    fun checkPhoto(id: Int,imageKey:String) {
        // If no view is attached, nothing is sent. The subscription is added to the view's
        // disposables alongside its other subscriptions.
        view?.let {
            it.disposables.add(it.dataSource
                    .checkPhoto(CheckRequest(id,imageKey))
                    .map(ResponseMapper())
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe { view?.showToast("检测中……") }
                    .doOnTerminate { view?.hideLoading() }
                    .subscribe({
                        view?.showResult(it)
                    }, ErrorLogger))

        }
    }

    /**
     * A single shared error handler that passes any stream error to ToastUtil.showError.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) = ToastUtil.showError(e)

    }
}
