/*
 * Pairs a clothes key with its URL; both strings are non-null.
 */
package com.cymezo.idPhotoVerify.model.http

class Cloth(val clothesKey: String, val url: String)
