/*
 * Pairs an integer spec_id with an image key string, both required.
 */
package com.cymezo.idPhotoVerify.model.http

data class HighPhotoResult(val spec_id: Int, val imageKey: String)
