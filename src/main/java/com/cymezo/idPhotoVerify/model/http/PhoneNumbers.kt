/*
 * Envelope with optional phone, print phone and wechat id strings.
 */
package com.cymezo.idPhotoVerify.model.http

class PhoneNumbers(val phoneNumber: String?, val printPhoneNumber: String?, val wechatId: String?) : BaseResponse()
