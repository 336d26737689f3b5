/*
 * Envelope with a nullable string result, null by default.
 */
package com.cymezo.idPhotoVerify.model.http

class StringResponse(val result: String? = null) : BaseResponse()
