/*
 * Gson maps a survey-settings JSON object into this immutable data class, and @SerializedName
 * binds each snake_case key to its camelCase property.
 */
package com.albedor.dogryapp.network.model

import com.google.gson.annotations.SerializedName

data class SurveySettingsResponse(
    @SerializedName("can_start")
    val canStart: Boolean,
    @SerializedName("cooldown_time")
    val cooldownTime: Int,
    @SerializedName("exp_max")
    val expMax: Int,
    @SerializedName("exp_min")
    val expMin: Int,
    @SerializedName("pts_max")
    val ptsMax: Int,
    @SerializedName("pts_min")
    val ptsMin: Int,
    @SerializedName("seconds_till_start")
    val secondsTillStart: Int
)
