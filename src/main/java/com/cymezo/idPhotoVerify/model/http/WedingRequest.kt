/*
 * Request body pairing a key with beauty level items and a buffer flag.
 */
package com.cymezo.idPhotoVerify.model.http

class WedingRequest(
        val key: String,
        val fair_level_list: List<BeautifyMarryItem>,
        val need_beauty_buffer: Boolean
)
