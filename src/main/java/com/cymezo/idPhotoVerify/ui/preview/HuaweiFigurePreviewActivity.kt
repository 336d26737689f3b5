/*
 * Subclass of FigurePreviewActivity whose paytype override has an empty body, so nothing runs here
 * for the order request; onCreate only defers to the base class.
 */
package com.cymezo.idPhotoVerify.ui.preview

import android.os.Bundle
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest

class HuaweiFigurePreviewActivity : FigurePreviewActivity() {
    // Intentionally does nothing in this variant.
    override fun paytype(serialNumber: ConfirmOrderRequest) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
