/*
 * Shows one spec check per row. Each SpecResult's key becomes the row title, and its boolean value
 * picks both the pass or fail label and the check_ok or check_fail text colour.
 */
package com.cymezo.idPhotoVerify.ui.detection

import android.content.Context
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import kotlinx.android.synthetic.main.item_detection_info.view.*

class DetectInfoAdapter(context: Context, list: List<SpecResult>)
    : BaseAdapter<SpecResult>(context, list) {
    override val layoutResId = R.layout.item_detection_info

    override fun bindHolder(viewHolder: Holder, i: Int) {
        with(viewHolder.itemView) {
            val item = list[i]
            val desc = item.key
            val flag = item.value
            this.title.text = desc
            this.result.text = if (flag) "通过" else "不通过"
            // The label and the colour come from the same flag, so a row's text and colour always
            // agree.
            this.result.setTextColor(this@DetectInfoAdapter.context.resources.getColor(if (flag) R.color.check_ok else R.color.check_fail))
        }
    }
}
