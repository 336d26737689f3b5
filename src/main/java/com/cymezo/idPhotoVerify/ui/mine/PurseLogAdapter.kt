/*
 * Binds PurseRespon records into a purse history list, showing the name, the payment time, and the
 * fee colored by its sign.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Context
import android.graphics.Color
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.PurseRespon
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter.Holder
import com.cymezo.idPhotoVerify.util.FormatUtils
import kotlinx.android.synthetic.main.item_purse_log.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PurseLogAdapter(context: Context, specs: List<PurseRespon>) : BaseAdapter<PurseRespon>(context, specs) {
    override val layoutResId: Int
        get() = R.layout.item_purse_log

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val itemView = viewHolder.itemView
        val item = list[position]
        itemView.name.text = item.name
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
        // payment_time is read as seconds and multiplied by 1000 for Date; for example, 60 becomes
        // 60000 ms after the epoch, formatted in the China locale.
        val date = sdf.format(Date(1000L * item.payment_time.toLong()))
        itemView.time.text = "$date"

        // Negative fees are shown as formatPrice returns them, in dark grey; zero and positive
        // fees get a leading plus and an orange color.
        if (item.fee < 0) {
            itemView.money.text = FormatUtils.formatPrice(item.fee)
            itemView.money.setTextColor(Color.parseColor("#FF333333"))
        } else if (item.fee >= 0) {
            itemView.money.text = "+${FormatUtils.formatPrice(item.fee)}"
            itemView.money.setTextColor(Color.parseColor("#FFFF6D00"))
        }
    }
}
