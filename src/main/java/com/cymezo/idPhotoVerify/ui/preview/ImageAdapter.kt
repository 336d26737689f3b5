/*
 * Renders one bitmap per backdrop for a given spec, stores them keyed by list index, and shows
 * them as rows of a ZoomAdapter. Calling recreate refills the map, tells the adapter its data
 * changed, then runs the caller's action.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.ui.order.ZoomAdapter
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.PhotoComposer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.preview_image_item.view.*

class ImageAdapter(context: Context,
                   private val backdrops: List<Backdrop>,
                   private val view: MvpView
                  ) : ZoomAdapter<Backdrop>(context, backdrops) {
    // Filled only by recreate, so before the first call every lookup misses and rows show no
    // bitmap.
    private val images = mutableMapOf<Int, Bitmap>()

    override val layoutResId = R.layout.preview_image_item

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val itemView = viewHolder.itemView
        // Position 1 reads key 0, the first backdrop; position 0 reads key -1, which is never
        // stored, so that row gets a null bitmap.
        itemView.image.setImageBitmap(images[index(position)])
    }

    // Image keys are the adapter position shifted down by one
    private fun index(position: Int) = position - 1

    fun recreate(spec: Spec, action: () -> Unit) {
        // The subscription joins the view's disposables, so disposing them also cancels a render
        // still in progress.
        view.disposables.add(
            Observable.fromCallable {
                // Clearing first drops bitmaps made for an earlier spec before the new ones are
                // stored.
                images.clear()
                backdrops.forEachIndexed { i, backdrop ->
                    images[i] = PhotoComposer.renderBackdropOn(null, backdrop, context, spec)
                }
            }
                .compose(RxSchedulers.transformer())
                .doOnSubscribe { view.showToast("图片合成中") }
                .doOnTerminate { view.hideLoading() }
                .subscribe({ LogUtil.d(images.toString())
                                   // The adapter is notified before action runs, so the callback
                                   // comes after the change has been signalled.
                                   notifyDataSetChanged()
                                   action() },
                            { }
            )
        )
    }
}
