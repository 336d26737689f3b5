/*
 * Finds the path of the most recently modified JPEG or PNG image in the external media store and
 * passes it to the attached CameraView. getPhoto runs the lookup through RxSchedulers.IO, keeps
 * the subscription in disposables, and sends any failure to ErrorConsumer, which only logs it.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.annotation.SuppressLint
import android.provider.MediaStore
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.LogUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class CameraPresenter : Presenter<CameraView>() {

    private fun getFirstPhoto(): String? {
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME)
        val mimeType = arrayOf("image/jpeg", "image/png")
        val select = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
        // With no attached view there is no context, so the lookup fails and the error goes to
        // ErrorConsumer.
        val context = view?.context2 ?: throw NullPointerException()
        // Sorting by date modified, descending, makes the first row the newest image.
        val mCursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, select, mimeType, MediaStore.Images.Media.DATE_MODIFIED + " desc")
        var d: String? = null
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                val path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                d = path
                break
            }
            mCursor.close()
        }

        return d
    }

    @SuppressLint("CheckResult")
    fun getPhoto() {
        // If getFirstPhoto returns null, RxJava 2's fromCallable signals an error, so
        // ErrorConsumer runs instead of showLatestPhoto.
        disposables.add(
                Observable.fromCallable { getFirstPhoto() }
                        .compose(RxSchedulers.IO.applySchedulers())
                        .subscribe ({
                            view?.showLatestPhoto(it)
                        }, ErrorConsumer)
        )
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            LogUtil.log(t?.localizedMessage)
        }
    }
}
