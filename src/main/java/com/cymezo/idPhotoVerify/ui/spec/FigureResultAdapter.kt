/*
 * Binds FigureResult items into item_figure_specs rows: the name goes into specName, and the pixel
 * and millimetre size strings go together into sizeText.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class FigureResultAdapter(context: Context, specs: List<FigureResult>) : BaseAdapter<FigureResult>(context, specs) {

    override val layoutResId: Int
        get() = R.layout.item_figure_specs

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val figureResult = list[position]
        val view = viewHolder.itemView
        view.findViewById<TextView>(R.id.specName).text = figureResult.name
        // The pixel string comes first and the millimetre string second, with two tabs between
        // them.
        val size = "${figureResult.pxString}\t\t${figureResult.mmString}"
        view.findViewById<TextView>(R.id.sizeText).text = size
    }
}
