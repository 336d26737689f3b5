package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.util.PackageUtils

class ShareWXDialog(context: Context) : BaseBottomDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_share)
        findViewById<TextView>(R.id.friend).setOnClickListener {
            PackageUtils.shareToWeChat(context, 0)
        }
        findViewById<TextView>(R.id.timeline).setOnClickListener {
            PackageUtils.shareToWeChat(context, 1)
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
