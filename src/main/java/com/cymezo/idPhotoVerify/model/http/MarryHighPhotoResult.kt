/*
 * Wraps one image key string for a high photo list.
 */
package com.cymezo.idPhotoVerify.model.http

data class MarryHighPhotoResult(val imageKey: String)
