/*
 * Envelope with an optional key and a non-null url list.
 */
package com.cymezo.idPhotoVerify.model.http

class MutiUrls(val key: String?, val urls: List<String>) : BaseResponse()
