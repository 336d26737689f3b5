/*
 * Adds a placeholder cell at each end of a list so that its first and last real items can sit
 * centred on screen. Placeholder width is unknown until a real item has been laid out. Then it is
 * set to half of the screen width left over beside one item, and the whole list is rebound.
 * Subclasses supply the real rows through BaseAdapter.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.ScreenUtil

abstract class ZoomAdapter<V>(context: Context, list: List<V>) : BaseAdapter<V>(context, list) {

    private val screenSize = ScreenUtil.getScreenWidth(context)
    private var normalSize = 0
    private var placeholderSize = 0

    override fun getItemCount(): Int {
        // Two extra positions are added: for 3 items there are 5 positions, and positions 0 and 4
        // are placeholders.
        return list.size +2
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 ||  position == itemCount -1) 0 else 1
    }
    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        // Before any measurement, placeholderSize is 0, so placeholders start with zero width.
        if (getItemViewType(position) == 0) {
            with(viewHolder.itemView) {
                val layoutParams = layoutParams
                layoutParams.width = placeholderSize
                setLayoutParams(layoutParams)
            }
        } else {
            // Posting waits until the row has been laid out, so its width is real. The normalSize
            // guard measures only the first real item; for example, screen 1080 and item 600 give
            // placeholders of 240.
            viewHolder.itemView.post {
                if (normalSize != 0) return@post
                normalSize = viewHolder.itemView.width
                placeholderSize = (screenSize - normalSize) / 2
                // 占位宽度已改变，重新绑定数据
                notifyDataSetChanged()
            }
            // The adapter position, which includes the leading placeholder, is passed unchanged to
            // the base binding.
            super.onBindViewHolder(viewHolder, position)
        }
    }

    /**
     * View type 0 inflates the placeholder layout, and every other type uses the base row layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int) =
        if (type == 0) {
            Holder(LayoutInflater.from(context).inflate(R.layout.item_placeholder, viewGroup, false))
        } else {
            super.onCreateViewHolder(viewGroup, type)
        }
}
