/*
 * Spec sizes, placement params and background urls, parcelled as JSON text via JsonParcelable and
 * jsonCreator.
 */
package com.cymezo.idPhotoVerify.model.http

data class MarrySpec(
        val custom_size: List<Int>,
        val mm_size: List<Int>,
        val place_params: PlaceParams,
        val background_pic_url: List<String>
) : JsonParcelable() {

    /**
     * Needs two entries; [413, 579] gives "413 × 579 px", and mmString formats mm_size likewise.
     */
    val pxString get() = "${custom_size[0]} × ${custom_size[1]} px"

    val mmString get() = "${mm_size[0]} × ${mm_size[1]} mm"

    data class PlaceParams(val is_rotate: Boolean, val params: List<List<Int>>)

    companion object {
        @JvmField
        val CREATOR = jsonCreator<MarrySpec>()
    }
}
