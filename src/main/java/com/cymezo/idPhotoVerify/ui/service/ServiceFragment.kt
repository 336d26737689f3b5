/*
 * Fragment titled with the service center string that adds a ServiceView, bound to the host
 * activity, into its padded relative root.
 */
package com.cymezo.idPhotoVerify.ui.service

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.PaddedRelativeFragment

class ServiceFragment : PaddedRelativeFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null root makes the safe call skip adding the view.
        root?.addView(ServiceView(baseActivity).apply {
            set(baseActivity)
        }, params)
    }

    override val title: String get() {
        return getString(R.string.custom_service_center)
    }

}
