/*
 * Binds each GroupResult to an item_group_spec_1 tab showing its name, with an underline visible
 * only on the row at index. Tapping any other row reports its group and position to the listener,
 * and the adapter itself never moves index.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class TotalNewSpecAdapter(context: Context, specs: List<GroupResult>) : BaseAdapter<GroupResult>(context, specs) {
    var index = 0
    private var mSelectListener: OnImageSelectListener? = null

    override val layoutResId: Int
        get() = R.layout.item_group_spec_1

    fun setOnImageSelectListener(listener: OnImageSelectListener) {
        mSelectListener = listener
    }

    @SuppressLint("ResourceAsColor")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun bindHolder(viewHolder: Holder, position: Int) {
        val spec = list[position]
        viewHolder.itemView.findViewById<TextView>(R.id.group_name).text = spec.group_name
        if (index == position) {
            //选中
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the underline's space in the layout on unselected
            // rows.
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.INVISIBLE
        }
        viewHolder.itemView.setOnClickListener {
            // Taps on the row already at index are ignored, so the listener only hears about
            // changes of selection. The position used is the one captured when this row was bound.
            if (index == position) return@setOnClickListener
            mSelectListener?.onImageSelected(spec, position)
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    interface OnImageSelectListener {
        fun onImageSelected(group: GroupResult, position: Int)
    }
}
