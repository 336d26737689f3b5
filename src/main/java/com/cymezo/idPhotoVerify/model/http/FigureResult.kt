/*
 * Carries one photo specification: head height and top margin, millimetre and pixel sizes, print
 * and rotate flags, quantity and id. It is passed as a Parcelable through JsonParcelable, with
 * CREATOR built by jsonCreator for this type.
 */
package com.cymezo.idPhotoVerify.model.http

class FigureResult(val head_height: List<Float>, //人头高度
                   val headtop_margin: List<Float>, //顶边距离
                   val is_print: Boolean,//是否为生成排版图
                   val is_rotate: Boolean,//是否把照片在排版图中旋转
                   val mm_size: List<Int>,//物理尺寸，单位mm
                   val name: String,//规格的名称
                   val params: List<List<Int>>,
                   val px_size: List<Int>,//像素尺寸
                   val quantity: Int,
                   val spec_id: Int) : JsonParcelable() {

    /**
     * Reads only the first two entries, so mm_size [35, 45] gives "35 × 45 mm"; a shorter list
     * throws IndexOutOfBoundsException.
     */
    val mmString get() = "${mm_size[0]} × ${mm_size[1]} mm"

    /**
     * Same two-entry rule as mmString, so px_size [295, 413] gives "295 × 413 px".
     */
    val pxString get() = "${px_size[0]} × ${px_size[1]} px"

    companion object {
        @JvmField
        val CREATOR = jsonCreator<FigureResult>()
    }
}
