/*
 * Loads postures from dataSource, maps them with ResponseMapper, and delivers them to the attached
 * GestureMvpView.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.Presenter

class GesturePresenter : Presenter<GestureMvpView>() {

    fun postures() {
        // Nothing is requested while no view is attached. Any error, including one from the
        // mapper, ends in showError.
        view?.apply {
            disposables.add(
                    dataSource.postures()
                            .map(ResponseMapper())
                            .compose(RxSchedulers.IO.applySchedulers())
                            .subscribe({ data ->
                                view?.showPostures(data)
                            }, { view?.showError() })
            )
        }
    }
}
