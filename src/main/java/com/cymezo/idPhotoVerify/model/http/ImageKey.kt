/*
 * Wraps one imageKey string as its only field, with no defaults.
 */
package com.cymezo.idPhotoVerify.model.http

data class ImageKey(val imageKey: String)
