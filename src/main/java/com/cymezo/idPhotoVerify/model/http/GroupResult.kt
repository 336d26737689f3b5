/*
 * A named spec group with an optional picture url and SpecInfo list.
 */
package com.cymezo.idPhotoVerify.model.http

data class GroupResult(
        val group_name: String,
        val group_pic_url: String?,
        val specs_info: MutableList<SpecInfo>?
)
