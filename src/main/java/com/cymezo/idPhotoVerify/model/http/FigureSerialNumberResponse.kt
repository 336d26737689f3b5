/*
 * Envelope whose optional result carries the figure serial number.
 */
package com.cymezo.idPhotoVerify.model.http

class FigureSerialNumberResponse(val result: FigureSerialNumberResult?) : BaseResponse()
