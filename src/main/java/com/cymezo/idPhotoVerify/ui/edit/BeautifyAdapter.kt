/*
 * Lists beautify options. Tapping an item reports it through onClick and highlights it with its
 * selected icon and accent text colour. Only one item is highlighted at a time.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Context
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.getColor
import kotlinx.android.synthetic.main.item_beautify.view.*

class BeautifyAdapter(context: Context) :
        BaseAdapter<BeautifyItem>(context, getItems()) {

    override val layoutResId = R.layout.item_beautify

    // Adapter position of the highlighted item; -1 means no item is highlighted.
    private var selectedId = -1

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val item = list[position]
        with(viewHolder.itemView) {
            setOnClickListener {
                onClick?.invoke(item)
                selectedId = position
                // Rebinds every row so that the previously highlighted item goes back to its
                // normal icon and colour.
                notifyDataSetChanged()
            }
            icon.setImageResource(if (position == selectedId) item.selectedIcon else item.icon)
            name.setTextColor(getColor(this@BeautifyAdapter.context, if (position == selectedId) R.color.colorAccent else R.color.Text_3))
            name.text = item.name
        }
    }

    var onClick: ((BeautifyItem) -> Unit)? = null

    // Clears the highlight without calling onClick.
    fun selectNothing() {
        selectedId = -1
        notifyDataSetChanged()
    }

}
