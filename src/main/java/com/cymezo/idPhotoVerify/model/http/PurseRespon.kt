/*
 * Purse entry: a name, payment time as text, and a Long fee.
 */
package com.cymezo.idPhotoVerify.model.http

data class PurseRespon(val name: String, val payment_time: String, val fee: Long)
