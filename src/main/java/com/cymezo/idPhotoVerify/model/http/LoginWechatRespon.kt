/*
 * A code string and bind flag; code here is a String.
 */
package com.cymezo.idPhotoVerify.model.http

data class LoginWechatRespon(val code: String, val bind: Boolean)
