/*
 * Envelope whose optional result is a SmudgeResult, which holds no fields.
 */
package com.cymezo.idPhotoVerify.model.http

class SmudgeResponse(val result: SmudgeResult?) : BaseResponse()
