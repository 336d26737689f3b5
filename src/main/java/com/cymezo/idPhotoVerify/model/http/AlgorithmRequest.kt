/*
 * Request body for photos/make. The secondary constructor takes the beauty map before the image
 * key, leaves the clothes list null and beautify false, so (3, map, "k") sets imageKey to "k".
 */
package com.cymezo.idPhotoVerify.model.http

data class AlgorithmRequest(
        val specId: Int? = null,
        val imageKey: String,
        val beautifyLoadMap: Map<String, Int>?,
        val clothSetFileName: List<String>? = null,
        val beautify: Boolean = false,
        val customParams: CustomParams? = null
) {
    constructor(
            specId: Int? = null,
            beautifyConfig: Map<String, Int>?,
            uploadKey: String,
            customParams: CustomParams? = null
    ) : this(specId, uploadKey, beautifyConfig, customParams = customParams)
}
