/*
 * Envelope returning a nullable task_id string as its only field.
 */
package com.cymezo.idPhotoVerify.model.http

class TaskResponse(val task_id: String?) : BaseResponse()
