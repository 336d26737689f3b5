/*
 * Unchecked error with a message, which also exposes its cause as originalError.
 */
package com.cymezo.idPhotoVerify.http

class InternetException(message: String, val originalError: Throwable?) : RuntimeException(message, originalError)
