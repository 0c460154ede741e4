/*
 * Quest data parsed by Gson and passed between Android components as a Parcelable. Name and
 * description carry no SerializedName, so Gson matches them by their own names. The icon, image,
 * video and offer link may be null, while the point and experience keys and the package id are
 * required.
 */
package com.albedor.dogryapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Quest(
    @SerializedName("quest_id")
    val id: Int,
    val name: String,
    val description: String,
    @SerializedName("image_icon")
    val icon: String?,
    @SerializedName("image")
    val imageUrl: String?,
    @SerializedName("video")
    val videoUrl: String?,
    @SerializedName("url")
    val linkToOffer: String?,
    @SerializedName("points_to_gain")
    val pointsLabelKey: String,
    @SerializedName("exp_to_gain")
    val experienceLabelKey: String,
    @SerializedName("package_id")
    val pkg: String
) : Parcelable
