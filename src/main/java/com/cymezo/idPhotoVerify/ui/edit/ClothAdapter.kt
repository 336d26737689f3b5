/*
 * Binds clothing entries to item views and tracks one selected position. Tapping a row that is not
 * selected records that row, redraws every row so the check marks update, then calls
 * onClothSelected. clear() drops the selection. Each image load is registered with the caller's
 * disposables.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.content.Context
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Cloth
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.item_cloth.view.*

class ClothAdapter(context: Context, list: List<Cloth>, val disposables: CompositeDisposable) : BaseAdapter<Cloth>(context, list) {
    // Holds a list position, not a cloth id; -1 means nothing is selected.
    private var selectedId: Int = -1
    var onClothSelected: ((Cloth) -> Unit)? = null

    override val layoutResId: Int = R.layout.item_cloth

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val cloth = list[position]
        viewHolder.itemView.clothView.apply {
            // Resets the reused view first, so a recycled row cannot keep the previous cloth's
            // text or image.
            clear()
            setText(cloth.clothesKey)
            load(cloth.url, disposables)
            if (selectedId == position) {
                check()
            } else {
                uncheck()
            }
            setOnClickListener {
                // A repeated tap on the selected row returns early, so the callback fires only
                // when the selection changes.
                if (selectedId == position) {
                    return@setOnClickListener
                }
                selectedId = position
                notifyDataSetChanged()
                onClothSelected?.invoke(cloth)
            }
        }
    }

    // Resets the highlight only; onClothSelected is not called.
    fun clear() {
        selectedId = -1
        notifyDataSetChanged()
    }

}
