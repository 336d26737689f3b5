/*
 * Response that adds a nullable result list of Ad to BaseResponse.
 */
package com.cymezo.idPhotoVerify.model.http

class AdResponse(val result: List<Ad>?) : BaseResponse()
