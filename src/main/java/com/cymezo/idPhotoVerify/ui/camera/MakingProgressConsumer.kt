/*
 * Shows an "image being made" toast on the view each time a subscription starts.
 */
package com.cymezo.idPhotoVerify.ui.camera

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class MakingProgressConsumer(private val view: ImageCheckerView) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) = view.showToast("图片制作中...")
}
