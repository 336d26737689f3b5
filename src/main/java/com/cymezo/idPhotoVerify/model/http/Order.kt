/*
 * One order with ids, spec, fees, print flags, urls, times, spec extras and price composition; it
 * parcels as JSON text through JsonParcelable, so Gson rebuilds the whole nested tree when read
 * back.
 */
package com.cymezo.idPhotoVerify.model.http

/**
 * specId: -1/-2 custom sizes, -5 special, above 10000 figure photos. Times are in seconds.
 */
data class Order(
        val orderId: String,
        val specId: Int,
        val specName: String,
        val serialNumber: String,
        val fee: Int,
        val waiver_amount: Int?,
        val isPrint: Boolean,
        val isFair: Boolean,
        val orderState: Boolean,
        val url: MutableList<String>,
        val urlPrint: List<String>?,
        val urlExtra: List<UrlExtra>,
        val extractionCode: String?,
        val outTime: Long,
        val createTime: Long,
        val first_free: FirstFree?,
        val specAddParams: SpecAddParams,
        val composition: Composition
) : JsonParcelable() {

    /**
     * Declared outside the constructor, so data class equals, hashCode and copy ignore it; Gson
     * still writes it into the parcel JSON.
     */
    var chosen: Boolean = false

    fun showSpecName() = specName

    data class UrlExtra(val type: String?, val urls: List<String>)

    data class FirstFree(val is_first_free: Boolean)

    data class SpecAddParams(
            val backgroundColor: List<Backdrop>,
            val background_img: List<BackgroundResult>?
    )

    /**
     * ele_price may be null; additionalComposition lists named items, each with an exp text.
     */
    data class Composition(
            val basicPrice: Int,
            val ele_price: Int?,
            val additionalComposition: List<Item>
    ) {
        data class Item(val name: String, val exp: String)
    }

    companion object {
        @JvmField
        val CREATOR = jsonCreator<Order>()
    }
}
