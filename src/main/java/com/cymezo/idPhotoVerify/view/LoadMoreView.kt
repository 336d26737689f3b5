package com.cymezo.idPhotoVerify.view

/**
 * Callback with no arguments and no result.
 */
typealias RetryListener = () -> Unit
