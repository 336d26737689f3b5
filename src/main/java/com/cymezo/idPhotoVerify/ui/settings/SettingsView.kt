/*
 * Settings panel on the shared ServicesAndSettings base. init inflates the layout, and set() wires
 * the update-check and about-us entries to base helpers.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.content.Context
import android.view.View
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.aboutus.AboutusActivity
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.service.ServicesAndSettings

typealias SettingsNewView = SettingsView

// 设置：检查更新、关于我们
class SettingsView(context: Context) : ServicesAndSettings(context) {
    init {
        View.inflate(context, R.layout.view_settings, this)
    }

    override fun set(baseActivity: BaseActivity) {
        super.set(baseActivity)
        findViewById<View>(R.id.checkupdate).setOnClickListener { checkUpdate() }
        // activity is the one stored by super.set, so set must run before these clicks can work.
        findViewById<View>(R.id.aboutus).setOnClickListener { activity.simpleStart(AboutusActivity::class.java) }
    }
}
