package com.cymezo.idPhotoVerify.model.http

class PayOffRequest : BaseResponse()
