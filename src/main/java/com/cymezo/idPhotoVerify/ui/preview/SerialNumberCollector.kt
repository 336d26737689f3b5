/*
 * Appends each FigureSerialNumberResponse it receives to the caller's mutable list, so the caller
 * sees results in arrival order.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import io.reactivex.functions.Consumer

internal class SerialNumberCollector(private val list: MutableList<FigureSerialNumberResponse>) : Consumer<FigureSerialNumberResponse> {
    override fun accept(it: FigureSerialNumberResponse) {
        list.add(it)
    }
}
