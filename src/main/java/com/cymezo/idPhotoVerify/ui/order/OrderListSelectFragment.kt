/*
 * Once the hosting activity is created, adds an OrderListSelectView to the linear root, passing
 * the base activity as context and through setActivity. It uses the same photo-selection title as
 * OrderListNewSelectFragment.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.PaddedLinearFragment

class OrderListSelectFragment : PaddedLinearFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nothing is added if root is null; the view takes the params from PaddedLinearFragment.
        root?.let {
            val view = OrderListSelectView(baseActivity)
            view.setActivity(baseActivity)
            it.addView(view, params)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override val pageTitle: String
        get() = getString(R.string.select_my_photo_title)


}
