/*
 * Wraps a list of SignBean for Parcel transfer: the list is written as a count followed by each
 * bean's fields inline, using SignBean's own write and create methods, and read back in the same
 * sequence.
 */
package com.ralnenor.outsource.yifa.ui.login.bean

import android.os.Parcel
import android.os.Parcelable

data class SignList(
    val list:MutableList<SignBean>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count prefix tells createFromParcel how many beans to read; a count of zero yields
        // an empty list.
        parcel.writeInt(list.size)
        for (signBean in list){
            signBean.writeToParcel(parcel,0);
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SignList> {
        override fun createFromParcel(parcel: Parcel): SignList {
            val size = parcel.readInt()
            val list = ArrayList<SignBean>(size)
            for (index in 0 until size){
               val signBean = SignBean.createFromParcel(parcel);
                list.add(signBean);
            }
            return SignList(list)
        }

        override fun newArray(size: Int): Array<SignList?> {
            return arrayOfNulls(size)
        }
    }
}
