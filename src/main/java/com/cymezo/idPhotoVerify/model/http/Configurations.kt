package com.cymezo.idPhotoVerify.model.http

/**
 * Server settings applied to GlobalConfig. Prices are in cents.
 */
class Configurations(
        val token: String?,
        val tokenSecret: String?,
        val beautyVersion: Int,
        val basePrice: Int,
        val backgroundPrice: Int,
        val clothPrice: Int,
        val bothPrice: Int,
        val singlePrice: Long,
        val multiPrice: Long
) : BaseResponse()
