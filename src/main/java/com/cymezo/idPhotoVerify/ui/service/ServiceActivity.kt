package com.cymezo.idPhotoVerify.ui.service

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

class ServiceActivity : EmptyActivity() {

    override fun initEvent() {
        setNext(getString(R.string.custom_service_center))
        val root = findViewById<LinearLayout>(R.id.root)
        val serviceCenter = ServiceView(this).apply { set(this@ServiceActivity) }
        root.addView(serviceCenter, resolveTint())
    }
}
