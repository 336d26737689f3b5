/*
 * A name and url pair, either of which may be null.
 */
package com.cymezo.idPhotoVerify.model.http

data class BackgroundResult(val name: String?, val url: String?)
