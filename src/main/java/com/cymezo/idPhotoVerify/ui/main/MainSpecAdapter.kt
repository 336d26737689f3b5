/*
 * Grid adapter for specs that can append one search footer after the last spec. Each row shows the
 * spec name and, when useLocalImage is set, a fixed local icon. The footer shows a search icon and
 * runs the listener given to setOnSearchClick, while ordinary rows report their position through
 * setOnItemClick.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

open class MainSpecAdapter(
        activity: Activity,
        private val specs: MutableList<Spec>,
        private val useLocalImage: Boolean,
        private val hasFooter: Boolean
) : BaseAdapter<Spec>(activity, specs) {

    override val layoutResId = R.layout.item_specs_t_1
    private var searchListener: (() -> Unit)? = null

    fun setOnSearchClick(searchClick: () -> Unit) {
        this.searchListener = searchClick
    }

    fun setOnItemClick(itemClick: (Int) -> Unit) {
        setOnItemClickListener(itemClick)
    }

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val name = viewHolder.itemView.findViewById<TextView>(R.id.name)
        // Typed nullable, so each image call is skipped when the layout has no img view.
        val image = viewHolder.itemView.findViewById<ImageView?>(R.id.img)

        // Only reachable when hasFooter adds the extra row; 5 specs give positions 0 to 4 plus the
        // footer at 5.
        if (position == specs.size) {
            name.text = "搜索更多规格"
            image?.visibility = View.VISIBLE
            image?.setImageResource(android.R.drawable.ic_menu_search)
            viewHolder.itemView.setOnClickListener { searchListener?.invoke() }
            return
        }

        name.text = specs[position].photoParams.specName
        image?.visibility = if (useLocalImage) View.VISIBLE else View.GONE
        // Visibility and resource are reset on every spec row, so a recycled footer row does not
        // keep its search icon.
        image?.setImageResource(R.drawable.icon_spec_1)
    }

    override fun getItemCount() = if (hasFooter) specs.size + 1 else specs.size
}
