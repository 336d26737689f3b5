/*
 * Pairs a serial number with a list of file names.
 */
package com.cymezo.idPhotoVerify.model.http

data class ChangeBackground(val serialNumber: String, val fileNameList: List<String>)
