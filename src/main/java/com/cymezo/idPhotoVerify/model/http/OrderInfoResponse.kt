/*
 * Envelope whose optional result holds a single Order.
 */
package com.cymezo.idPhotoVerify.model.http

class OrderInfoResponse(val result: Order?) : BaseResponse()
