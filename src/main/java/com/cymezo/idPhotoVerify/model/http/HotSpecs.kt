/*
 * Envelope carrying an optional list of strings as its result.
 */
package com.cymezo.idPhotoVerify.model.http

class HotSpecs(val result: List<String>?) : BaseResponse()
