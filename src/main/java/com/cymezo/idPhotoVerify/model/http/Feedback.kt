/*
 * Feedback payload with a mutable image list and a reassignable image_key.
 */
package com.cymezo.idPhotoVerify.model.http

data class Feedback(val images: MutableList<String> = mutableListOf(), var image_key: String? = null, val content: String? = null, val type: String? = null)
