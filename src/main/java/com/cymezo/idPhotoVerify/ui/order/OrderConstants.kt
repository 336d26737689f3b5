/*
 * Holds two integer type codes, zero and one, as compile-time constants.
 */
package com.cymezo.idPhotoVerify.ui.order

object OrderConstants {

    const val TYPE_FIRST = 0
    const val TYPE_SECOND = 1

}
