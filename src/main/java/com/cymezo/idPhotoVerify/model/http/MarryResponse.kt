/*
 * Envelope whose optional data holds an optional MarrySpec, so both levels may be null.
 */
package com.cymezo.idPhotoVerify.model.http

class MarryResponse(val data: Data?) : BaseResponse() {
    data class Data(val spec: MarrySpec?)
}
