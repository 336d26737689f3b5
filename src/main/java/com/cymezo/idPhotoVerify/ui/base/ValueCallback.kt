/*
 * Callback that receives a single value of type T.
 */
package com.cymezo.idPhotoVerify.ui.base

interface ValueCallback<T> {
    fun onValue(value: T)
}
