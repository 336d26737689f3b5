/*
 * Envelope whose optional result holds TenpayParams, null by default.
 */
package com.cymezo.idPhotoVerify.model.http

class PurseWechatRequest(val result: TenpayParams? = null) : BaseResponse()
