/*
 * Envelope with an optional url and key; UploadKeyAction asserts key is non-null.
 */
package com.cymezo.idPhotoVerify.model.http

class OssParams(val url: String?, val key: String?) : BaseResponse()
