/*
 * Result of photos/make: a nullable list of key/imageUrl pairs plus an intermediate string.
 */
package com.cymezo.idPhotoVerify.model.http

class AlgorithmResult(val result: List<Result>?, val beautyIntermediateResult: String) : BaseResponse() {
    data class Result(val key: String, val imageUrl: String)
}
