/*
 * Screen that sets its title and appends an OrderListSelectView to its root layout. Pressing back
 * closes it through finishPage.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.EmptyActivity

//选择保存或打印的页面
class OrderListSelectActivity : EmptyActivity() {
    override fun onBackPressed() {
        finishPage()
    }
    override fun initEvent() {
        setTitle(getString(R.string.select_my_photo_title))
        // The view gets this activity so its taps can start the next screens.
        findViewById<LinearLayout>(R.id.root).addView(OrderListSelectView(this).apply {
            setActivity(this@OrderListSelectActivity)
        },resolveTint())
    }
}
