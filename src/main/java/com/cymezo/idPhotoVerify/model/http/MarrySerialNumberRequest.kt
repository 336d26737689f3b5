/*
 * Image key and task id, with optional MarryHighPhotoResult entries.
 */
package com.cymezo.idPhotoVerify.model.http

data class MarrySerialNumberRequest(
        val imageKey: String,
        val taskid: String,
        val highPhoto: List<MarryHighPhotoResult>?
)
