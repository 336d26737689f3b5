/*
 * Appends each PrintResponse it receives to the caller's mutable list, so results build up in
 * arrival order.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.PrintResponse
import io.reactivex.functions.Consumer

internal class NewPrintResponseCollector(private val list: MutableList<PrintResponse>) : Consumer<PrintResponse> {
    override fun accept(it: PrintResponse) {
        list.add(it)
    }
}
