/*
 * The home page's fragment, whose getUseKey does nothing.
 */
package com.cymezo.ErcunIDPhoto.main

import com.cymezo.idPhotoVerify.ui.main.BaseMainFragment

class MainFragment : BaseMainFragment() {

    override fun getUseKey() {}
}
