/*
 * Bundles a serial number with beautify, back number, color and clothed choices.
 */
package com.cymezo.idPhotoVerify.model.http

data class ConfirmOrderRequest(
        val serialNumber: String,
        val autoBeautify: Boolean,
        val backNumber: Int,
        val backgroundColor: String,
        val clothed: Boolean
)
