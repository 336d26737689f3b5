/*
 * Envelope carrying a single order id that may be null.
 */
package com.cymezo.idPhotoVerify.model.http

class PayOffRequest(val orderId: String?) : BaseResponse()
