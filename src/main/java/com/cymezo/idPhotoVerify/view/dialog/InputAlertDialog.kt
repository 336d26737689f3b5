package com.cymezo.idPhotoVerify.view.dialog

const val CONTENT_MAX = 30
const val CONTENT_MIN = 0
