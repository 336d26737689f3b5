/*
 * Bundle keys and type values read by PaddedRelativeFragment, equal to FragmentArgKeys' strings.
 */
package com.cymezo.idPhotoVerify.ui.base

object RelativeFragmentArgKeys {
    const val PADDING = "padding"
    const val ACCENT = "accent"
    const val TYPE = "type"
    const val NORMAL = "normal"
}
