/*
 * Holds a check flag, per-key spec results and a private PhotoCheck behind a getter, and parcels
 * itself as one Gson JSON string read back by jsonCreator.
 */
package com.cymezo.idPhotoVerify.model.http

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class CheckResult(
        val check: Boolean?,
        val specResult: List<SpecResult>?,
        private val photoCheck: PhotoCheck?
) : BaseResponse(), Parcelable {

    fun getPhotoCheck() = photoCheck

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR = jsonCreator<CheckResult>()
    }
}
