/*
 * Envelope whose optional result carries a SerialNumberResult.
 */
package com.cymezo.idPhotoVerify.model.http

class SerialNumberResponse(val result: SerialNumberResult?) : BaseResponse()
