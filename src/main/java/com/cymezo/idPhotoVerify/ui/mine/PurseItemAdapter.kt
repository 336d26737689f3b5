/*
 * Binds PaidOffer items into a single-choice list. The row at index shows the image and the
 * highlighted background. Tapping a row moves the selection, passes its position to listener, and
 * rebinds every row. Each row shows the price, the value struck through as the original price, and
 * a bonus hint when value exceeds price.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Context
import android.graphics.Paint
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.PaidOffer
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter.Holder
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.LogUtil
import kotlinx.android.synthetic.main.item_purse.view.*

class PurseItemAdapter(context: Context, specs: List<PaidOffer>) : BaseAdapter<PaidOffer>(context, specs) {
    override val layoutResId: Int
        get() = R.layout.item_purse
    // Selected position, 0 at start, so the first row begins selected.
    private var index = 0
    override fun bindHolder(viewHolder: Holder, position: Int) {
        val itemView = viewHolder.itemView
        val item = list[position]
        if (index == position) {
            itemView.img.visibility = View.VISIBLE
            itemView.itemview.setBackgroundResource(R.drawable.coner_b47239_4)
        } else {
            itemView.img.visibility = View.GONE
            itemView.itemview.setBackgroundResource(R.drawable.coner_1a394be5_4)
        }
        // The bonus is value minus price, so value 120 and price 100 give a hint of 20 after
        // formatPrice; an equal or lower value hides the hint.
        if (item.value > item.price) {
            itemView.hint.visibility = View.VISIBLE
            LogUtil.d(FormatUtils.formatPrice(item.value - item.price, false))
            itemView.hint.text = "赠送${
            FormatUtils.formatPrice(item.value - item.price, false)
            }元"
        } else {
            itemView.hint.visibility = View.GONE
        }
        itemView.price.text = "原价¥${FormatUtils.formatPrice(item.value, false)}"
        // Assigns rather than adds flags, so strike-through and anti-aliasing are the only paint
        // flags set.
        itemView.price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        itemView.money.text = "¥${FormatUtils.formatPrice(item.price, false)}"
        itemView.itemview.setOnClickListener {
            index = position
            listener?.invoke(position)
            // A full refresh, so the previously selected row also loses its highlight.
            notifyDataSetChanged()
        }
    }
}
