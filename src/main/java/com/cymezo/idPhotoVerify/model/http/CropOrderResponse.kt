/*
 * Envelope whose optional result gives an integer fee and an order id.
 */
package com.cymezo.idPhotoVerify.model.http

class CropOrderResponse(val result: Result?) : BaseResponse() {
    data class Result(val fee: Int, val orderId: String)
}
