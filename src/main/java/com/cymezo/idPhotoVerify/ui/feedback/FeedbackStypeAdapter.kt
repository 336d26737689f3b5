/*
 * Binds each feedback type string to a row and keeps one row highlighted as selected, reporting
 * each new selection through the base adapter's listener.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Context
import android.graphics.Color
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.getColorCompat
import kotlinx.android.synthetic.main.item_feedbackstype.view.*

/**
 * 反馈类型选择适配器（单选）
 */
class FeedbackStypeAdapter(context: Context, specs: List<String>) : BaseAdapter<String>(context, specs) {
    
    // Position of the selected row; starting at 0 means the first row is highlighted before any
    // click.
    private var index = 0
    
    override val layoutResId = R.layout.item_feedbackstype
    
    override fun bindHolder(viewHolder: Holder, position: Int) {
        viewHolder.itemView.apply {
            text.text = list[position]
            
            if (index == position) {
                text.setBackgroundResource(R.drawable.corner_blue_4)
                text.setTextColor(context.getColorCompat(R.color.white))
            } else {
                text.setBackgroundResource(R.drawable.corner_gray_white_4)
                text.setTextColor(Color.parseColor("#1C1A1D"))
            }
            
            // Clicking the selected row does nothing; otherwise the whole list is rebound so the
            // old row loses its highlight, and then the listener gets the new position.
            setOnClickListener {
                if (position != index) {
                    index = position
                    notifyDataSetChanged()
                    listener?.invoke(position)
                }
            }
        }
    }
}
