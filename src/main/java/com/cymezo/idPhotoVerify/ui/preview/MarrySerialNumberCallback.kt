/*
 * Forwards each MarrySerialNumberResponse it receives straight to the function given at
 * construction, letting a Kotlin lambda serve as an RxJava Consumer.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.MarrySerialNumberResponse
import io.reactivex.functions.Consumer

internal class MarrySerialNumberCallback(private val serialNumberRequest: (MarrySerialNumberResponse) -> Unit) : Consumer<MarrySerialNumberResponse> {
    override fun accept(it: MarrySerialNumberResponse) {
        serialNumberRequest(it)
    }
}
