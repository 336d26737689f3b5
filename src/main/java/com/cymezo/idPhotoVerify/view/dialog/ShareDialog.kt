package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idPhotoVerify.R

class ShareDialog(context: Context, private val action: () -> Unit) : BaseBottomDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_share)
        findViewById<TextView>(R.id.friend).setOnClickListener { action() }
        findViewById<TextView>(R.id.timeline).setOnClickListener { action() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
