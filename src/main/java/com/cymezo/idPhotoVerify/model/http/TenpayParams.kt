/*
 * Signed payment parameter set; timestamp is an Int here, while WechatPayParams holds it as a
 * String.
 */
package com.cymezo.idPhotoVerify.model.http

data class TenpayParams(
        val appid: String,
        val noncestr: String,
        val packageValue: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: Int
)
