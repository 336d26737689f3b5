/*
 * Activity that appends a ServiceView to its root layout and passes the service center string to
 * setNext.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

class ServiceActivity : EmptyActivity() {

    override fun setNextAction() = setNext(getString(R.string.custom_service_center))

    override fun initEvent() {
        val root = findViewById<LinearLayout>(R.id.root)
        // The view receives this activity through set before it is added.
        val serviceCenter = ServiceView(this).apply { set(this@ServiceActivity) }
        root.addView(serviceCenter, resolveTint())
    }
}
