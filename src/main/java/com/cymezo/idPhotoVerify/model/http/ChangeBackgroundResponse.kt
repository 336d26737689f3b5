/*
 * Wraps an optional ChangeBackground result in the shared code and error envelope.
 */
package com.cymezo.idPhotoVerify.model.http

class ChangeBackgroundResponse(val result: ChangeBackground?) : BaseResponse()
