/*
 * Binds Spec items into item_search_specs rows: the name line and an extras line that joins the
 * pixel, millimetre and file-size strings, separated by tabs.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class SpecListAdapter(context: Context, specs: List<Spec>) : BaseAdapter<Spec>(context, specs) {

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val item = list[position]
        val view = viewHolder.itemView
        // The name is read from the nested photoParams, while the size strings are read from the
        // Spec itself.
        view.findViewById<TextView>(R.id.name).text = item.photoParams.specName
        @SuppressLint("SetTextI18n")
        val extras = "${item.pxString}\t\t${item.mmString}\t\t${item.fileSizeString}"
        view.findViewById<TextView>(R.id.extras).text = extras
    }

    override val layoutResId: Int
        get() = R.layout.item_search_specs
}
