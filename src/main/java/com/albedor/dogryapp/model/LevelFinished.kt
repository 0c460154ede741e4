/*
 * Parcelable record of a finished level for one quest, read by Gson: optional icon, name, points,
 * experience, completion time and quest id. Its DateTime is parcelled as epoch milliseconds
 * through DateTimeParceler.
 */
package com.albedor.dogryapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.WriteWith
import org.joda.time.DateTime

@Parcelize
class LevelFinished(
    @SerializedName("image_icon")
    val icon: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("points")
    val points: Int,
    @SerializedName("exp")
    val exp: Int,
    @SerializedName("completed_at")
    val date: @WriteWith<DateTimeParceler> DateTime,
    @SerializedName("quest_id")
    val questID: Int
) : Parcelable
