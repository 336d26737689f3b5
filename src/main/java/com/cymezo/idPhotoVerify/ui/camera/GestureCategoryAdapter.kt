/*
 * Lists the group names of BackResult items as tappable categories. The selected item is drawn in
 * the Text_1 colour and the others in Text_3. Taps are reported through action.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.BackResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.getColor

class GestureCategoryAdapter(context: Context, list: List<BackResult>) : BaseAdapter<BackResult>(context, list) {
    /**
     * Position of the highlighted item. It starts at 0, so the first category is shown as selected
     * before any tap.
     */
    private var selectedId = 0
    var action: ((Int) -> Unit)? = null

    override val layoutResId: Int = R.layout.item_gesture_category

    override fun bindHolder(viewHolder: Holder, position: Int) {
        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.name)!!.text = list[position].group_name
            if (selectedId == position) {
                findViewById<TextView>(R.id.name)!!.setTextColor(getColor(this@GestureCategoryAdapter.context, R.color.Text_1))
                findViewById<View>(R.id.line)!!.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.name)!!.setTextColor(getColor(this@GestureCategoryAdapter.context, R.color.Text_3))
                findViewById<View>(R.id.line)!!.visibility = View.GONE
            }
            // line1 is hidden only on the last row, at position itemCount - 1.
            if (position == itemCount - 1) {
                findViewById<View>(R.id.line1)!!.visibility = View.GONE
            }
            // A tap stores the position, then redraws every row so the old highlight clears, and
            // then passes the position to action.
            setOnClickListener {
                selectedId = position
                this@GestureCategoryAdapter.notifyDataSetChanged()
                action?.invoke(position)
            }
        }
    }
}
