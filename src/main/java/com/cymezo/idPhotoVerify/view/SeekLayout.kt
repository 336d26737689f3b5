package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

class SeekLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val nameView = TextView(context)
    private val seekBar = SeekBar(context)
    private var order = 0
    private var onChange: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(nameView)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                onChange?.invoke(bar.progress + order)
            }
        })
    }

    fun initStatus(name: String, default: Int, order: Int, span: Int, onChange: (Int) -> Unit) {
        this.order = order
        this.onChange = onChange
        nameView.text = name
        seekBar.max = span
        seekBar.progress = default - order
    }

    fun reset() {
        seekBar.progress = 0
        onChange?.invoke(order)
    }
}
