/*
 * Once its activity exists, this fragment adds an OrderListSelectView to its root using the base
 * class's params and passes it baseActivity; its title comes from a string resource.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.PaddedRelativeFragment

class OrderListFragment : PaddedRelativeFragment() {
    override val title: String
        get() = getString(R.string.select_my_photo_title)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        root?.let { it.addView(OrderListSelectView(requireActivity()).apply { setActivity(baseActivity) }, params) }
    }
}
