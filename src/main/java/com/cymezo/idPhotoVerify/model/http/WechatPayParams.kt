/*
 * Payment parameter set like TenpayParams, but with appId and a String timestamp.
 */
package com.cymezo.idPhotoVerify.model.http

data class WechatPayParams(
        val appId: String,
        val noncestr: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: String
)
