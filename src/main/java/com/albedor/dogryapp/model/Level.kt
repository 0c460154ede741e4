/*
 * Parcelable level description built by Gson, where type, exp and points are always given. The
 * time, name, description and expiry fields are nullable and default to null in Kotlin constructor
 * calls.
 */
package com.albedor.dogryapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

@Parcelize
class Level(
    @SerializedName("type")

    val type: String,
    @SerializedName("exp")
    val exp: Int,
    @SerializedName("points")

    val pts: Int,
    @SerializedName("time_to_end")

    val timeToEnd: Int?=null,
    @SerializedName("required_time")
    val requiredTime: Int?=null,
    @SerializedName("name")

    val name: String?=null,
    @SerializedName("description")
    val description: String?=null,
    @SerializedName("expired_at")
    val expiredAt: DateTime?=null
) : Parcelable
