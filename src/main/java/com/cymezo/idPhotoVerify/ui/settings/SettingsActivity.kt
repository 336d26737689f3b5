/*
 * Settings screen: adds a SettingsView bound to this activity into the root LinearLayout, under a
 * title from resources.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

class SettingsActivity : EmptyActivity() {

    override fun initEvent() {
        setTitle(getString(R.string.setting))
        findViewById<LinearLayout>(R.id.root).addView(SettingsView(this).apply { set(this@SettingsActivity) }, resolveTint())
    }
}
