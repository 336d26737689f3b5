/*
 * Shows category names and colours the selected one with the accent colour. A tap stores the
 * position, redraws every row, then passes the position to action.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Context
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.getColor
import kotlinx.android.synthetic.main.item_cloth_category.view.*

class ClothCategoryAdapter(context: Context, list: List<String>) : BaseAdapter<String>(context, list) {
    // Starts at 0, so the first category is highlighted before any tap.
    private var selectedId: Int = 0
    var action : ((Int) -> Unit)? = null

    override val layoutResId: Int = R.layout.item_cloth_category

    override fun bindHolder(viewHolder: Holder, position: Int) {
        viewHolder.itemView.apply {
            name.text = list!![position]
            if (selectedId == position)
                name.setTextColor(getColor(this@ClothCategoryAdapter.context, R.color.colorAccent))
            else
                name.setTextColor(getColor(this@ClothCategoryAdapter.context, R.color.Text_3))

            // Tapping the row that is already selected still redraws and calls action again.
            setOnClickListener {
                selectedId = position
                notifyDataSetChanged()
                action?.invoke(position)
            }
        }
    }

}
