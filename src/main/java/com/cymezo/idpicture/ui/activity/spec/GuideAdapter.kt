package com.cymezo.idpicture.ui.activity.spec

import android.content.Context
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class GuideAdapter(
        context: Context,
        private val images: MutableList<Int>
) : BaseAdapter<Int>(context, images) {

    override val layoutResId = R.layout.item_guide

    override fun bindHolder(viewHolder: Holder, position: Int) {
        viewHolder.itemView.findViewById<ImageView>(R.id.image).setImageResource(images[position % images.size])
    }

    override fun getItemCount() = if (images.size < 2) images.size else Integer.MAX_VALUE
}
