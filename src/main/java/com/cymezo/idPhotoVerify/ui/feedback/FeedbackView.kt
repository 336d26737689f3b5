/*
 * Declares the view callbacks through which FeedbackPresenter reports submission outcomes and
 * decoded images, extending MvpView.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.ui.base.MvpView

/**
 * 反馈视图契约
 */
interface FeedbackView : MvpView {
    fun onSubmitted(feedback: Feedback)
    fun onSubmitFailed(feedback: Feedback, error: Throwable)
    fun onBitmapLoaded(bitmap: Bitmap?)
    fun onSubmitSuccess()
}
