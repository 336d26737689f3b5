/*
 * Response from postures carrying a nullable list of BackResult.
 */
package com.cymezo.idPhotoVerify.model.http

class BackResponse(val result: List<BackResult>?) : BaseResponse()
