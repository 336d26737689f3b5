/*
 * Envelope response carrying a single order id, which may be null.
 */
package com.cymezo.idPhotoVerify.model.http

class ConfirmedOrder(val orderId: String?) : BaseResponse()
