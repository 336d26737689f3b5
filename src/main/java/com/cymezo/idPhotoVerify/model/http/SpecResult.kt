/*
 * One named check outcome: a key with its Boolean value.
 */
package com.cymezo.idPhotoVerify.model.http

data class SpecResult(val key: String, val value: Boolean)
