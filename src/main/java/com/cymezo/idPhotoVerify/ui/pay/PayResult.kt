/*
 * A closed set of three singleton payment outcomes, so a when over them needs no else branch.
 */
package com.cymezo.idPhotoVerify.ui.pay

sealed class PayResult {
    object Success : PayResult()
    object Failed : PayResult()
    object Cancelled : PayResult()
}
