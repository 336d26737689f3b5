/*
 * Response from figure/backgrounds holding a nullable list of BackgroundResult.
 */
package com.cymezo.idPhotoVerify.model.http

class BackgroundResponse(val result: List<BackgroundResult>?) : BaseResponse()
