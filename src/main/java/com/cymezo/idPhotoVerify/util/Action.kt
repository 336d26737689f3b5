/*
 * Shorthand type for a callback that takes no arguments and returns nothing.
 */
package com.cymezo.idPhotoVerify.util

typealias Action = () -> Unit
