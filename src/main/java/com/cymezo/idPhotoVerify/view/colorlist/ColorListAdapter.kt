/*
 * Shows a row of backdrop color swatches and marks one as selected. bindHolder paints each item's
 * RoundGradientView from the backdrop's start and end colors. It shows the select icon only on the
 * item whose position equals checkedId. A tap stores the new position, calls the optional action,
 * then rebinds every item so the old mark disappears. The layout id passed in is what layoutResId
 * reports.
 */
package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.LogUtil

class ColorListAdapter(
    context: Context,
    backdrops: MutableList<Backdrop>,
    val id: Int,
    val action: ((Int) -> Unit)? = null
) : BaseAdapter<Backdrop>(context, backdrops) {

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val bg = list[position]
        viewHolder.itemView.run {
            // Items whose layout lacks the swatch view get no colors, no select icon change and no
            // click listener.
            if (findViewById<RoundGradientView>(R.id.item) == null) return
            findViewById<RoundGradientView>(R.id.item).setColors(
                bg.realStartColor(),
                bg.realEndColor()
            )

            if (position==checkedId){
                LogUtil.print("${bg.realStartColor()}:${Color.BLACK}")
                LogUtil.print("${this.id}:${R.layout.color_item_middle_rect}:${layoutResId}")
                // On the middle-rect layout, a black or white start color gets
                // icon_color_middle_select and any other color gets icon_select_white; other
                // layouts keep their own icon.
                if (bg.realStartColor() == Color.BLACK||bg.realStartColor()== Color.WHITE){
                    if (layoutResId==R.layout.color_item_middle_rect){
                        findViewById<ImageView>(R.id.select).setImageResource(R.drawable.icon_color_middle_select)
                    }

                    findViewById<ImageView>(R.id.select).visibility=View.VISIBLE
                }
                else{
                    if (layoutResId==R.layout.color_item_middle_rect){
                        findViewById<ImageView>(R.id.select).setImageResource(R.drawable.icon_select_white)
                    }

                    findViewById<ImageView>(R.id.select).visibility=View.VISIBLE
                }
            }else{
                findViewById<ImageView>(R.id.select).visibility=View.GONE
            }
            findViewById<RoundGradientView>(R.id.item).setOnClickListener() {
                checkedId=position
                action?.invoke(position)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Starts at 0, so the first backdrop shows as selected until a tap changes it.
     */
    internal var checkedId = 0
    override val layoutResId: Int = id
}
