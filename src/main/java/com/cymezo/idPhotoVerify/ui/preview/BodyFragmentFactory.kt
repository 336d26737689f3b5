/*
 * Builds the preview body page for an index; it always returns a MarryBodyFragment.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.MarrySpec
import com.cymezo.idPhotoVerify.ui.base.BaseFragment

object BodyFragmentFactory {
    fun create(index: Int, spec: MarrySpec): BaseFragment = MarryBodyFragment.newInstance(index, spec)
}
