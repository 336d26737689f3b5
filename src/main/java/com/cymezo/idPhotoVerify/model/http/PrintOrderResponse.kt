/*
 * Envelope carrying a nullable image key string as its only field.
 */
package com.cymezo.idPhotoVerify.model.http

class PrintOrderResponse(val imageKey: String?) : BaseResponse()
