/*
 * Login data: openid, access token and a bind flag, all required.
 */
package com.cymezo.idPhotoVerify.model.http

data class LoginRespon(val openid: String, val accessToken: String, val bind: Boolean)
