package com.cymezo.idPhotoVerify.model.http

/**
 * The server's envelope: code 200..209 (or 447) means success, otherwise error holds the message.
 */
open class BaseResponse(val code: Int = 200, val error: String? = null)
