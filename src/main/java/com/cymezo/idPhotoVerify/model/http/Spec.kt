/*
 * Wraps a list of strings and a PhotoParams as a parcelable picker entry, showing the spec name in
 * the picker and turning the pixel size, millimetre size and file-size limits into display
 * strings. writeToParcel writes the string list and then the PhotoParams, and CREATOR reads them
 * back in that same order, so the two must change together.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcel
import android.os.Parcelable
import com.contrarywind.interfaces.IPickerViewData

class Spec(
    handles: List<String>,
    @get:JvmName("photoParams") val photoParams: PhotoParams) : Parcelable, IPickerViewData {

    /**
     * Exposes the constructor list unchanged; it is the list written to and read from the parcel.
     */
    val faceParams: List<String> = handles

    /**
     * The JvmName keeps this getter from clashing on the JVM with getPxString; the same holds for
     * the two below.
     */
    @get:JvmName("pxString") val pxString get() = getPxString()

    @get:JvmName("mmString") val mmString get() = getMmString()

    @get:JvmName("fileSizeString") val fileSizeString get() = getFileSizeString()

    fun getPhotoParams() = photoParams

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Spec> = object : Parcelable.Creator<Spec> {
            override fun createFromParcel(source: Parcel): Spec {
                return Spec(
                    source.createStringArrayList()!!,
                    PhotoParams.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<Spec?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun getPickerViewText(): String {
        return photoParams.specName
    }

    // Upper file size limit in KB, or null when not set
    private fun getFileMax(): Int? {
        // Index 1 is the upper limit, divided by 1024 with truncation, so "204800" gives 200; a
        // non-numeric string throws.
        val fileMax = photoParams.fileSize!![1]
        return if (fileMax.isNullOrEmpty()) {
            null
        } else photoParams.fileSize[1]!!.toInt() / 1024
    }

    // Lower file size limit in KB, or null when not set
    private fun getFileMin(): Int? {
        val min = photoParams.fileSize!![0]
        return if (min.isNullOrEmpty()) {
            null
        } else photoParams.fileSize[0]!!.toInt() / 1024
    }

    fun getFileSizeString(): String {
        val max = getFileMax()
        val min = getFileMin()

        // With only min set to 10 this gives "不小于 10 KB"; with neither limit set, it gives an
        // empty string.
        return when {
            max == null && min == null -> ""
            max == null -> "不小于 $min KB"
            min == null -> "不大于 $max KB"
            else -> "$min ～ $max KB"
        }
    }

    fun getPxString(): String {
        return "${photoParams.pxSize[0]} × ${photoParams.pxSize[1]} px"
    }

    fun getMmString(): String {
        return "${photoParams.mmSize[0]} × ${photoParams.mmSize[1]} mm"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(faceParams)
        photoParams.writeToParcel(dest, 0)
    }

}
