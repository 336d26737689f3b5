/*
 * Envelope returning a nullable userKey string as its only field.
 */
package com.cymezo.idPhotoVerify.model.http

class UserKeyResponse(val userKey: String?) : BaseResponse()
