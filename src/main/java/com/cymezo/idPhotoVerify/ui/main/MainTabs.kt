/*
 * Two integer constants, 0 and 1, named for the main tabs.
 */
package com.cymezo.idPhotoVerify.ui.main

object MainTabs {
    const val FIRST = 0
    const val SECOND = 1
}
