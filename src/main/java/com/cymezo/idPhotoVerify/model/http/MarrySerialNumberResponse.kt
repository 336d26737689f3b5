/*
 * Envelope whose optional result carries a MarrySerialNumberResult.
 */
package com.cymezo.idPhotoVerify.model.http

class MarrySerialNumberResponse(val result: MarrySerialNumberResult?) : BaseResponse()
