/*
 * MainSpecAdapter with the item_specs_t layout that also fills an extras text with the spec's
 * pixel string; the footer position, equal to specs.size, gets an empty string.
 */
package com.cymezo.idPhotoVerify.ui.main

import android.app.Activity
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec

class MainDocuSpecAdapter(
        activity: Activity,
        private val specs: MutableList<Spec>,
        useLocalImage: Boolean,
        hasFooter: Boolean
) : MainSpecAdapter(activity, specs, useLocalImage, hasFooter) {

    override val layoutResId = R.layout.item_specs_t

    override fun bindHolder(viewHolder: Holder, position: Int) {
        super.bindHolder(viewHolder, position)
        viewHolder.itemView.findViewById<TextView>(R.id.extras).text =
                if (position == specs.size) "" else specs[position].pxString
    }
}
