/*
 * Shows ads in a banner list, loading each image from its URL or showing a fixed placeholder when
 * an ad has no URL. Tapping an ad with a jump URL passes that URL to the callback given to
 * setOnItemClick. With two or more ads the item count is effectively unlimited, so bindHolder maps
 * each position back onto the list.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.content.Context
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.ImageLoader
import io.reactivex.disposables.CompositeDisposable

class AdAdapter(
        context: Context,
        private var ads: MutableList<Ad>
) : BaseAdapter<Ad>(context, ads) {

    override val layoutResId = R.layout.item_ad
    /**
     * Holds the subscription of every image load started in bindHolder, for the adapter's whole
     * lifetime.
     */
    private val disposables = CompositeDisposable()
    private var stringListener: ((String) -> Unit)? = null

    fun setOnItemClick(itemClick: (String) -> Unit) {
        this.stringListener = itemClick
    }

    override fun bindHolder(viewHolder: Holder, position: Int) {

        // The modulo wraps the very large positions back onto the list, e.g. with 3 ads, position
        // 7 binds ads[1].
        val ad = ads[position % ads.size]

        val image = viewHolder.itemView.findViewById<ImageView>(R.id.image)
        val background = context.resources.getDrawable(R.drawable.corner_background_color, null)
        val placeholder = context.resources.getDrawable(R.drawable.banner, null)

        if (ad.imgUrl == null) {
            image.setImageDrawable(placeholder)
        } else {
            ImageLoader(disposables)
                    .url(ad.imgUrl)
                    .placeholder(background)
                    .into(image)
        }

        ad.jumpUrl?.let { jumpUrl ->
            image.setOnClickListener {
                // The listener is read when the tap happens, so a callback set after binding still
                // receives the URL.
                stringListener?.invoke(jumpUrl)
            }
        }
    }

    // With two or more ads the banner scrolls endlessly
    override fun getItemCount() = if (ads.size < 2) ads.size else Integer.MAX_VALUE

}
