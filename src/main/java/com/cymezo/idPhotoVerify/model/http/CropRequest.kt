/*
 * Request fields: image key, trial flag, two size lists, a name and insert flag.
 */
package com.cymezo.idPhotoVerify.model.http

data class CropRequest(
        val key: String,
        val needTrial: Boolean,
        val size: List<Int>,
        val picSize: List<Int>,
        val name: String,
        val insert: Boolean
)
