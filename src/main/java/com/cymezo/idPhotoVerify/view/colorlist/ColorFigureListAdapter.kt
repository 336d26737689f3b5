/*
 * Binds a list of backdrop entries to item views, loading each entry's picture off the main thread
 * and marking one item as selected. Named entries are downloaded once, scaled to fit 100 by 100,
 * and kept in PhotoComposer's shared name-keyed bitmap map; unnamed entries are downloaded again
 * on every bind. Each item view's tag holds its bound position, and the consumers set the bitmap
 * only if the tag still matches, so a recycled view does not show a stale picture. A click records
 * the position, calls the optional callback, then redraws all items.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ColorFigureListAdapter(context: Context,
                             backdrops: MutableList<BackgroundResult>,
                             val id: Int,
                             val action: ((Int) -> Unit)? = null) : BaseAdapter<BackgroundResult>(context, backdrops) {

    /**
     * Position of the selected item; it starts at 0, so the first item is marked before any click.
     */
    internal var checkedId = 0


    override val layoutResId: Int
        get() = id

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val data = list[position]
        val holder = viewHolder.itemView
        // The consumers check this tag when the download finishes, since the view may have been
        // rebound to another position in the meantime.
        holder.tag = position
        if (data.name != null) {
            if (PhotoComposer.bitmapsByName.containsKey(data.name)) {
                holder.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(PhotoComposer.bitmapsByName[data.name])
            } else {
                CompositeDisposable().add(Observable.fromCallable {
                    // The callable returns Unit, so its only result is the map entry, which
                    // CachedBitmapConsumer reads back by name.
                    PhotoComposer.bitmapsByName[data.name!!] = BitmapUtil.scaleToFit(100, 100, ImageLoader.downloadBitmap(data.url!!))
                }
                        .compose(RxSchedulers.IO.applySchedulers())
                        .subscribe(CachedBitmapConsumer(holder, this, data, position), CacheLoadErrorConsumer))
            }
        } else {
            // With no name to key the cache, this bitmap is not stored and is fetched again each
            // time the item is bound.
            CompositeDisposable().add(Observable.fromCallable { BitmapUtil.scaleToFit(100, 100, ImageLoader.downloadBitmap(data.url!!)) }
                    .compose(RxSchedulers.IO.applySchedulers())
                    .subscribe(BitmapConsumer(holder, position), UrlLoadErrorConsumer))
        }

        if (position == checkedId) {
            holder.findViewById<ImageView>(R.id.select).visibility = View.VISIBLE
        } else {
            holder.findViewById<ImageView>(R.id.select).visibility = View.GONE
        }

        // click listener
        holder.findViewById<RoundRectImageView>(R.id.item1).setOnClickListener {
            checkedId = position

            action?.invoke(position)

            // A full refresh is needed so the previously selected item hides its marker.
            notifyDataSetChanged()
        }
    }

    private class CachedBitmapConsumer(val view: View, private val adapter: ColorFigureListAdapter, private val result: BackgroundResult, val position: Int) : Consumer<Unit> {

        override fun accept(j: Unit) {
            if (view.tag == position) view.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(PhotoComposer.bitmapsByName[result.name])
        }
    }

    private object CacheLoadErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Shows a toast meaning "load failed"; the throwable itself is not kept or shown.
            ToastUtil.show("加载失败")
        }
    }

    private class BitmapConsumer(val view: View, val position: Int) : Consumer<Bitmap> {
        override fun accept(bitmap: Bitmap) {
            if (view.tag == position) view.findViewById<RoundRectImageView>(R.id.item1).setImageBitmap(bitmap)
        }
    }

    private object UrlLoadErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtil.show("加载失败")
        }
    }

}
