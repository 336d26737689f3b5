/*
 * The message is the error's message, or the code when error is null, followed by the URL.
 */
package com.cymezo.idPhotoVerify.http

import com.cymezo.idPhotoVerify.model.http.Error

class HttpException(val code: Int, val error: Error?, val url: String) : RuntimeException("${error?.message ?: code} $url")
