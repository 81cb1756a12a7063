/*
 * A Parcelable pair of texts: writeToParcel writes text and then tip, and createFromParcel reads
 * them back in that same order, which both sides must keep.
 */
package com.selmemex.mobilesdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The child item of a [Category]: its text and the tip shown under it.
 */
data class Description(val text: String?, val tip: String?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(tip)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android finds the static CREATOR field it needs.
     */
    companion object CREATOR : Parcelable.Creator<Description> {
        override fun createFromParcel(parcel: Parcel) = Description(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Description?> = arrayOfNulls(size)
    }
}
