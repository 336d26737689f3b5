/*
 * Loads each photo URL into its item's image through ImageLoader, with item 0 kept as a
 * placeholder. It runs a one-time callback when an image first loads successfully.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.ImageLoader
import io.reactivex.disposables.CompositeDisposable

class ExtractPicAdapter(context: Context, urls: List<String>, private val disposables: CompositeDisposable) :
        ZoomAdapter<String>(context, urls) {

    private var onLoaded: (() -> Unit)? = null

    override val layoutResId = R.layout.item_extract_pic

    fun setOnLoaded(action: () -> Unit) {
        onLoaded = action
    }

    // 第0项是占位，图片位置要减一
    override fun bindHolder(holder: BaseAdapter.Holder, position: Int) {
        // Position 1 maps to list[0]; position 0 would read index -1, so this must not be called
        // for the placeholder item.
        ImageLoader(disposables).url(list[position - 1])
                .onSuccess {
                    onLoaded?.invoke()
                    // Cleared after the first call, so only the first successful load runs the
                    // callback.
                    onLoaded = null
                }
                .into(holder.itemView.findViewById<ImageView>(R.id.image))
    }
}
