/*
 * Shows an "image processing" toast on the view each time a subscription to the processing stream
 * starts.
 */
package com.cymezo.idPhotoVerify.ui.camera

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class ProcessingStartConsumer(private val path: String, private val view: ImageCheckerView) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        view.showToast("图片处理中……")
    }
}
