/*
 * A title told, with its index and the count, whether it is selected.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)
}
