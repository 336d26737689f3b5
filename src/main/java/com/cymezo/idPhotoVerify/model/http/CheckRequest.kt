/*
 * Pairs an integer id with an image key string, both required.
 */
package com.cymezo.idPhotoVerify.model.http

data class CheckRequest(val id: Int, val imageKey: String)
