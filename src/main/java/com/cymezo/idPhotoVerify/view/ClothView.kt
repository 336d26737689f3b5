/*
 * A text view with a square image drawn above its text, which can load that image from a URL and
 * shows the chosen item through its selected state.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.LogUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ClothView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * 56 dp, truncated to pixels: at density 3 this is 168.
     */
    private val imageSize = (56 * resources.displayMetrics.density).toInt()

    /**
     * The bounds are set before setCompoundDrawables, which draws the drawable at those bounds;
     * null removes the top image.
     */
    var image: Drawable? = null
        set(value) {
            field = value
            value?.setBounds(0, 0, imageSize, imageSize)
            setCompoundDrawables(null, value, null, null)
        }

    fun clear() {
        text = ""
        image = null
    }

    /**
     * The download runs through the transformer that RxSchedulers.IO gives. The subscription joins
     * the caller's disposables, so clearing them stops a load that has not finished, and failures
     * are only logged.
     */
    fun load(url: String, disposables: CompositeDisposable) {
        disposables.add(Observable.fromCallable { ImageLoader.downloadBitmap(url) }
                .compose(RxSchedulers.IO.transformer())
                .subscribe({ image = BitmapDrawable(resources, it) }, { LogUtil.e(it) }))
    }

    fun check() {
        isSelected = true
    }

    fun uncheck() {
        isSelected = false
    }

    fun centerInside() {
        gravity = Gravity.CENTER
    }
}
