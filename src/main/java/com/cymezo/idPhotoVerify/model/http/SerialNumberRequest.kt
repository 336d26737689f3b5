/*
 * Spec id, two keys, optional CustomParams, beauty map and HighPhotoResult list; only customParams
 * has a default.
 */
package com.cymezo.idPhotoVerify.model.http

data class SerialNumberRequest(
        val specId: Int?,
        val key: String,
        val image_key: String,
        val customParams: CustomParams? = null,
        val beautyParams: Map<String, Int>?,
        val highFreqPhoto: List<HighPhotoResult>?
)
