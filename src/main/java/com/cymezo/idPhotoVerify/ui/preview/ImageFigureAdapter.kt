/*
 * Builds one composed bitmap per background result and shows them as ZoomAdapter rows, keyed by
 * list index. For each entry, recreate looks up the source bitmap by name in PhotoComposer, scales
 * it to the current photo's width and height, and passes it to composeOnBack. On success the list
 * is refreshed and the action runs; errors go to PreviewFailureReporter.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.ui.order.ZoomAdapter
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.PhotoComposer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.preview_image_item.view.*

class ImageFigureAdapter(context: Context,
                   private val backdrops: List<BackgroundResult>,
                   private val view: MvpView
                  ) : ZoomAdapter<BackgroundResult>(context, backdrops) {
    // Filled only by recreate; until then every lookup misses and rows show no bitmap.
    private val images = mutableMapOf<Int, Bitmap>()

    override val layoutResId = R.layout.preview_image_item

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val itemView = viewHolder.itemView
        // Position 1 reads key 0, the first result; position 0 reads key -1, never stored, so it
        // gets null.
        itemView.image.setImageBitmap(images[index(position)])
    }

    // Image keys are the adapter position shifted down by one
    private fun index(position: Int) = position - 1

    fun recreate(action: () -> Unit) {
        view.disposables.add(
            Observable.fromCallable {
                images.clear()
                backdrops.forEachIndexed { i, bg ->
                    val width = PhotoComposer.current?.width!!
                    val height = PhotoComposer.current?.height!!
                    // A name with no entry in bitmapsByName also throws, stopping the batch with
                    // earlier images already stored.
                    val img = PhotoComposer.bitmapsByName[bg.name]!!
                    images[i] = PhotoComposer.composeOnBack(BitmapUtil.scaleBitmap(width, height, img))
                }
            }
                .compose(RxSchedulers.transformer())
                .doOnSubscribe { view.showToast("图片合成中") }
                .doOnTerminate { view.hideLoading() }
                .subscribe({ LogUtil.d(images.toString())
                    // The adapter is notified before action runs, so the callback follows the
                    // change signal.
                    notifyDataSetChanged()
                    action() },
                    PreviewFailureReporter
                )
        )
    }
}
