/*
 * Parcelable record of points, experience and completion time, filled by Gson from snake_case
 * keys, with the DateTime parcelled through DateTimeParceler.
 */
package com.albedor.dogryapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.WriteWith
import org.joda.time.DateTime

@Parcelize
class AppLevelFinished(
    @SerializedName("points")
    val points: Int,
    @SerializedName("exp")
    val exp: Int,
    @SerializedName("completed_at")
    val date: @WriteWith<DateTimeParceler> DateTime
) : Parcelable
