/*
 * Gson matches the snake_case property group_name to the JSON field of the same name.
 */
package com.cymezo.idPhotoVerify.model.http

data class BackResult(val group_name: String)
