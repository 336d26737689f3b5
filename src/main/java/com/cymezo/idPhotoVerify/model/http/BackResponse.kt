package com.cymezo.idPhotoVerify.model.http

class BackResponse : BaseResponse()
