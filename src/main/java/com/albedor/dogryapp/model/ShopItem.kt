/*
 * Parcelable shop entry from Gson with a point price, a required level and a category list. It
 * also carries flags from the JSON for overall availability to the user, enough points and the
 * required level. Id and name map by their own names.
 */
package com.albedor.dogryapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class ShopItem(
    val id: Int,
    val name: String,
    val points: Int,
    @SerializedName("image")
    val imageUrl: String?,
    @SerializedName("required_level")
    val minLevel: Int,
    @SerializedName("available_for_user")
    val availableForUser: Boolean,
    @SerializedName("user_has_enough_points")
    val userHaveEnoughPoints: Boolean,
    @SerializedName("user_has_required_level")
    val userHaveRequiredLevel: Boolean,
    @SerializedName("category")
    val categories: List<String>
) : Parcelable
