/*
 * Appends each SerialNumberResponse it receives to the caller's mutable list, so the caller sees
 * results in arrival order.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.SerialNumberResponse
import io.reactivex.functions.Consumer

internal class NewSerialNumberCollector(private val list: MutableList<SerialNumberResponse>) : Consumer<SerialNumberResponse> {
    override fun accept(it: SerialNumberResponse) {
        list.add(it)
    }
}
