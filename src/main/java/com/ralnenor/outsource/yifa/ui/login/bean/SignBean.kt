/*
 * Carries one sign entry and flattens it into an Android Parcel; the CREATOR rebuilds an equal
 * instance from the same four fields.
 */
package com.ralnenor.outsource.yifa.ui.login.bean

import android.os.Parcel
import android.os.Parcelable

data class SignBean(
    val signUrl:String,
    val signType: String,
    val time:Int,
    val signId:Int,
) : Parcelable {

    /**
     * Write order must match the read order in createFromParcel exactly, or values land in the
     * wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(signUrl)
        parcel.writeString(signType)
        parcel.writeInt(time)
        parcel.writeInt(signId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignBean> {
        override fun createFromParcel(parcel: Parcel): SignBean {
            // Arguments are read in the same order that writeToParcel wrote them, matching the
            // constructor.
            return SignBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SignBean?> {
            return arrayOfNulls(size)
        }
    }
}
