/*
 * Shows each Faq's question as one row inflated from item_faq, with BaseAdapter inflating through
 * layoutResId and calling bindHolder for each position.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Faq
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class FaqAdapter(context: Context, specs: List<Faq>) : BaseAdapter<Faq>(context, specs) {
    private val layoutId = R.layout.item_faq

    override fun bindHolder(viewHolder: Holder, position: Int) {
        // Only the question is bound, and other Faq fields are not shown.
        viewHolder.itemView.findViewById<TextView>(R.id.text).text = list[position].question
    }

    override val layoutResId: Int get() {
        return layoutId
    }
}
