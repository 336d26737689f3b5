/*
 * Holds a message text with an integer code; neither may be null.
 */
package com.cymezo.idPhotoVerify.model.http

class Error(val message: String, val code: Int)
