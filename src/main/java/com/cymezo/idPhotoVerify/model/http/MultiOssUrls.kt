/*
 * Envelope with an optional key and an optional list of urls.
 */
package com.cymezo.idPhotoVerify.model.http

class MultiOssUrls(val key: String?, val urls: List<String>?) : BaseResponse()
