/*
 * Envelope whose optional result gives image_url and not_fair_image_url.
 */
package com.cymezo.idPhotoVerify.model.http

class WeddingResponse(val result: Result?) : BaseResponse() {
    data class Result(val image_url: String, val not_fair_image_url: String)
}
