/*
 * Envelope listing PaidOffer entries under the paid_offer field name.
 */
package com.cymezo.idPhotoVerify.model.http

class PaidOfferRequest(val paid_offer: List<PaidOffer>) : BaseResponse()
