/*
 * One spec in a group: name, id and optional size string lists.
 */
package com.cymezo.idPhotoVerify.model.http

data class SpecInfo(
        val specName: String,
        val specId: Int,
        val fileSize: List<String?>?,
        val pxSize: List<String>?,
        val mmSize: List<String>?
)
