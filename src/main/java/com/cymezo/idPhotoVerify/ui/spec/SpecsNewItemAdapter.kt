/*
 * Binds each SpecInfo to an item_specs_t_1 tile and marks the one matching the spec passed to
 * setParams by swapping its icon, background and text color. Clicks only report the spec and
 * position to the listener. The marked tile changes once a new spec is passed in and the rows are
 * rebound.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class SpecsNewItemAdapter(context: Context, specs: List<SpecInfo>) : BaseAdapter<SpecInfo>(context, specs) {
    private var mSelectListener: SpecsNewItemAdapter.OnImageSelectListener? = null
    /**
     * Set during binding to the position of a matching row. It starts at -1 and is not cleared
     * when no row matches.
     */
    var index=-1
    private var selectedSpec: SpecInfo?=null
    override val layoutResId: Int
        get() = R.layout.item_specs_t_1
    fun setOnImageSelectListener(listener: SpecsNewItemAdapter.OnImageSelectListener) {
        mSelectListener = listener
    }
    fun setParams(selectedSpec: SpecInfo?){
        this.selectedSpec=selectedSpec
    }
    override fun bindHolder(viewHolder: Holder, position: Int) {
        val spec = list[position]
        // Names longer than four characters are cut down: a six-character name keeps only
        // characters 0 to 3.
        viewHolder.itemView.findViewById<TextView>(R.id.name).text=if(spec.specName.length<=4){spec.specName}else{spec.specName.substring(0,4)}
        // Matches by SpecInfo equality, or treats any two specs with specId 0 as the same. With a
        // null selectedSpec both tests fail, so no tile is marked.
        if (selectedSpec == spec||(selectedSpec?.specId==0&&spec.specId==0)) {
            index=position
            viewHolder.itemView.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.icon_spec_1_yes)
            viewHolder.itemView.findViewById<LinearLayout>(R.id.contain).setBackgroundResource(R.drawable.corner_blue_white_12)
            viewHolder.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#6444EB"))
        }else{
            viewHolder.itemView.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.icon_spec_1)
            viewHolder.itemView.findViewById<TextView>(R.id.name).setTextColor(Color.parseColor("#A9A9BC"))
            viewHolder.itemView.findViewById<LinearLayout>(R.id.contain).setBackgroundResource(R.drawable.corner_gray_white_12)
        }
        viewHolder.itemView.setOnClickListener {
            mSelectListener?.onImageSelected(spec, position)
        }
    }
    interface OnImageSelectListener {
        fun onImageSelected(spec: SpecInfo, position: Int)
    }
}
