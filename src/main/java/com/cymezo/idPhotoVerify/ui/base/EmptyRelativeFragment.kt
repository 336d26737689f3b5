package com.cymezo.idPhotoVerify.ui.base

import android.os.Bundle

class EmptyRelativeFragment : PaddedRelativeFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        root?.apply {
            addView(EmptyView(hostActivity).apply {
                set(hostActivity)
            }, params)
        }
    }
}
