/*
 * Pairs a type string with an activity string, both required.
 */
package com.cymezo.idPhotoVerify.model.http

data class PurseOrderRespon(val type: String, val activity: String)
