/*
 * Envelope with the androidVersion integer, which may be null.
 */
package com.cymezo.idPhotoVerify.model.http

class Version(val androidVersion: Int?) : BaseResponse()
