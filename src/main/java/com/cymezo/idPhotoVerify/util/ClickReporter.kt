package com.cymezo.idPhotoVerify.util

fun String.click() = EventReporter.reportEvent(this)
