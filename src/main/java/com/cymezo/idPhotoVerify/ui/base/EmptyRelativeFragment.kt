/*
 * Adds an EmptyView filling the padded relative root once the host activity is created.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.os.Bundle

class EmptyRelativeFragment : PaddedRelativeFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nothing is added when the layout has no view with id root.
        root?.apply {
            addView(EmptyView(baseActivity).apply {
                set(baseActivity)
            }, params)
        }
    }
}
