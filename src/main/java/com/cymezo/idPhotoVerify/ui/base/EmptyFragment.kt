/*
 * Base fragment that only fixes its layout to fragment_main.
 */
package com.cymezo.idPhotoVerify.ui.base

import com.cymezo.idPhotoVerify.R

abstract class EmptyFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_main
}
