/*
 * Envelope holding an optional list of Faq entries as its result.
 */
package com.cymezo.idPhotoVerify.model.http

class FaqResult(val result: List<Faq>?) : BaseResponse()
