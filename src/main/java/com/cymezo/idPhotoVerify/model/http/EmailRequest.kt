/*
 * Email address plus a use-default flag and optional CustomData.
 */
package com.cymezo.idPhotoVerify.model.http

data class EmailRequest(val useDefault: Boolean, val address: String, val customData: CustomData?)
