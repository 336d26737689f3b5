/*
 * Binds SpecInfo items into item_specs_t rows. The name line shows specName. The extras line joins
 * the pixel size, the millimetre size and a file-size range, separated by tabs. The range comes
 * from byte bounds that are turned into KB.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.SpecInfo
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter

class PhotoParamsAdapter(context: Context, specs: List<SpecInfo>) : BaseAdapter<SpecInfo>(context, specs) {

    override val layoutResId: Int
        get() = R.layout.item_specs_t

    @SuppressLint("SetTextI18n")
    override fun bindHolder(viewHolder: Holder, position: Int) {
        val item = list[position]
        val view = viewHolder.itemView
        view.findViewById<TextView>(R.id.name).text = item.specName
        val extras =
            "${formatPixelSize(item)}\t\t${formatMmSize(item)}\t\t${formatFileSize(item)}"
        view.findViewById<TextView>(R.id.extras).text = extras
    }

    // fileSize holds [min, max] in bytes; the result is in KB
    private fun getMaxFileSizeKb(item: SpecInfo): Int? {
        // The return inside the inline apply leaves the whole method, so the final null is reached
        // only when fileSize is null.
        item.fileSize?.apply {
            // Division by 1024 truncates, so "30000" gives 29 KB.
            return if (isEmpty() || this[1].isNullOrEmpty()) {
                null
            } else this[1]!!.toInt() / 1024
        }
        return null
    }

    private fun getMinFileSizeKb(item: SpecInfo): Int? {
        item.fileSize?.apply {
            return if (isEmpty() || this[0].isNullOrEmpty()) {
                null
            } else this[0]!!.toInt() / 1024
        }
        return null
    }

    fun formatFileSize(item: SpecInfo): String {
        val max = getMaxFileSizeKb(item)
        val min = getMinFileSizeKb(item)
        // The label depends on which bounds exist. For example, fileSize ["20480", "51200"] gives
        // "20 ～ 50 KB". A min alone gives a not-less-than label, a max alone gives a
        // not-greater-than label, and neither gives an empty string.
        return if (max == null && min == null) {
            ""
        } else if (max == null) {
            "不小于 $min KB"
        } else if (min == null) {
            "不大于 $max KB"
        } else {
            "$min ～ $max KB"
        }
    }

    fun formatPixelSize(item: SpecInfo): String {
        return "${item.pxSize?.get(0)} × ${item.pxSize?.get(1)} px"
    }

    fun formatMmSize(item: SpecInfo): String {
        return "${item.mmSize?.get(0)} × ${item.mmSize?.get(1)} mm"
    }
}
