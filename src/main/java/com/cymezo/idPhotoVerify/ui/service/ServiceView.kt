/*
 * Customer-service panel on the ServicesAndSettings base: inflates its layout, and after set()
 * supplies the activity, the chat entry copies the WeChat code.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.content.Context
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.BaseActivity

typealias ServiceNewView = ServiceView

// 客服中心
class ServiceView(context: Context) : ServicesAndSettings(context) {
    init {
        View.inflate(context, R.layout.view_service, this)
    }

    override fun set(baseActivity: BaseActivity) {
        super.set(baseActivity)
        // Wired here rather than in init, after super.set has stored the activity.
        findViewById<View>(R.id.chat).setOnClickListener { copyWechatCode() }
    }
}
