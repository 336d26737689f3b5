/*
 * Spec parameters with sizes held as strings, parcelled as Gson JSON; CropPreviewActivity parses
 * pxSize and fileSize entries into integers.
 */
package com.cymezo.idPhotoVerify.model.http

data class PhotoParams(
        val backgroundColor: List<Backdrop>,
        val fileSize: List<String?>,
        val format: String?,
        val imageUrl: String?,
        val introduction: String?,
        val isPrint: Boolean,
        val mmSize: List<String>,
        val pxSize: List<String>,
        val specId: Int,
        val specName: String,
        val placeParams: PlaceParams?,
        val dpi: Int,
        val can_custom_text: Boolean? = null,
        val custom_text_box_height: Int? = null
) : JsonParcelable() {

    /**
     * Mirrors MarrySpec.PlaceParams but uses the JSON key isRotate rather than is_rotate.
     */
    data class PlaceParams(val params: List<List<Int>>, val isRotate: Boolean)

    companion object {
        @JvmField
        val CREATOR = jsonCreator<PhotoParams>()
    }
}
