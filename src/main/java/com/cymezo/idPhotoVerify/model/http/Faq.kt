/*
 * A question text paired with its jump url, both required.
 */
package com.cymezo.idPhotoVerify.model.http

data class Faq(val question: String, val jumpUrl: String)
