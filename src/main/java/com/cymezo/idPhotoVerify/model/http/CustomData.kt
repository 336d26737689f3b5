/*
 * A theme string paired with a main body string, both required.
 */
package com.cymezo.idPhotoVerify.model.http

data class CustomData(val theme: String, val mainBody: String)
