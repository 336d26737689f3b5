/*
 * Pairs consumed purchase data with its signature, both non-null, under snake_case property names.
 */
package com.cymezo.idPhotoVerify.model.http

class HuaweiRequest(val consume_purchase_data: String, val data_signature: String)
