/*
 * Fetches clothes from the view's data source and maps the response. It then applies
 * RxSchedulers.IO and sends either the result or the error back to the view.
 */
package com.cymezo.idPhotoVerify.ui.edit

import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.ui.base.Presenter

class PictureEditPresenter: Presenter<PictureEditView>() {
    fun loadClothes() {
        // Does nothing if no view is attached.
        view?.apply {
            // The subscription goes into the view's disposables, so disposing of those cancels the
            // request.
            disposables.add(
                    dataSource.clothes().map(ResponseMapper()).compose(RxSchedulers.IO.transform())
                            .subscribe(
                                    {
                                        // view is read again when the result arrives, so a view
                                        // that has detached by then receives nothing.
                                        view?.showClothes(it)
                                    },
                                    {
                                        view?.showClothesError(it)
                                    }
                            )

            )
        }
    }
}
