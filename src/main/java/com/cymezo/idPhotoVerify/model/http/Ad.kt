/*
 * Holds an ad's image URL and jump URL, both nullable, next to a shared string constant.
 */
package com.cymezo.idPhotoVerify.model.http

const val ANNOUNCEMENT = "announcement"

class Ad(val imgUrl: String?, val jumpUrl: String?)
