package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.BackgroundResult

class ColorListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var colorAdapter: ColorListAdapter? = null
    private var figureAdapter: ColorFigureListAdapter? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    fun setColors(
            backdrops: List<Backdrop>?,
            @LayoutRes itemLayout: Int,
            action: ((Int) -> Unit)? = null,
            urls: List<String>? = null,
            figures: List<BackgroundResult>? = null
    ) {
        if (backdrops != null) {
            colorAdapter = ColorListAdapter(context, backdrops.toMutableList(), itemLayout, action)
            adapter = colorAdapter
        } else {
            val results = figures ?: urls.orEmpty().map { BackgroundResult(null, it) }
            figureAdapter = ColorFigureListAdapter(context, results.toMutableList(), itemLayout, action)
            adapter = figureAdapter
        }
    }

    fun select(position: Int) {
        colorAdapter?.checkedId = position
        adapter?.notifyDataSetChanged()
    }

    fun selectFigure(position: Int) {
        figureAdapter?.checkedId = position
        adapter?.notifyDataSetChanged()
    }

    fun selectString(position: Int) = selectFigure(position)
}
