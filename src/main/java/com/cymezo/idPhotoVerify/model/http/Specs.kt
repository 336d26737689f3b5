/*
 * Envelope with an optional list of Spec entries as result.
 */
package com.cymezo.idPhotoVerify.model.http

class Specs(val result: List<Spec>?) : BaseResponse()
