package com.cymezo.idPhotoVerify.model.http

/**
 * Prices in cents: value is what the balance gets, price what is paid.
 */
data class PaidOffer(val activity: String, val value: Long, val price: Long)
