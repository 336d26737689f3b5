/*
 * Puts a SettingsView, set up with the hosting activity, inside the padded linear root from
 * PaddedLinearFragment, titled with the setting string.
 */
package com.cymezo.idPhotoVerify.ui.settings

import android.os.Bundle
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.ui.base.PaddedLinearFragment

class SettingsFragment : PaddedLinearFragment() {
    private var hasShown = false

    override val title: String
        get() = getString(R.string.setting)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When root is null, nothing is added.
        root?.let {
            val view = SettingsView(baseActivity)
            view.set(baseActivity)
            it.addView(view, params)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
