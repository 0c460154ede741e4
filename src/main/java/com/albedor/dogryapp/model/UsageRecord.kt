/*
 * Gson model of the usage time for one package on one day.
 */
package com.albedor.dogryapp.model

import com.google.gson.annotations.SerializedName

data class UsageRecord(
    @SerializedName("package_id")
    val pkg: String,
    val day: Long,
    @SerializedName("use_time")
    val usageTime: Long
)
