/*
 * Base activity using base_layout, adding full-size layout params and a direct back action.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.view.ViewGroup
import android.widget.LinearLayout
import com.cymezo.idPhotoVerify.R

abstract class EmptyActivity : BaseActivity() {

    override fun getViewId(): Int = R.layout.base_layout

    fun resolveTint(): ViewGroup.LayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    /**
     * Calling super here skips any subclass onBackPressed override.
     */
    fun finishPage() = super.onBackPressed()
}
