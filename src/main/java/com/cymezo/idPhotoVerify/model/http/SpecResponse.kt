/*
 * Envelope whose optional result holds a single Spec.
 */
package com.cymezo.idPhotoVerify.model.http

class SpecResponse(val result: Spec?) : BaseResponse()
