/*
 * Envelope with a nullable Boolean payState, so three states are possible.
 */
package com.cymezo.idPhotoVerify.model.http

class PayStateResponse(val payState: Boolean?) : BaseResponse()
