/*
 * Print request parcelled as JSON; consignee fields and printNumber are body vars, outside data
 * class equality.
 */
package com.cymezo.idPhotoVerify.model.http

data class PrintRequest(val serial_no: String, val back_number: Int, val printing: Boolean) : JsonParcelable() {
    var consigneeName: String? = null
    var consigneePhone: String? = null
    var printNumber: Int = 0

    companion object {
        @JvmField
        val CREATOR = jsonCreator<PrintRequest>()
    }
}
