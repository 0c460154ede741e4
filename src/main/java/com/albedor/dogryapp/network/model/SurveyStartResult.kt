/*
 * Holds the single url string that Gson reads from the JSON.
 */
package com.albedor.dogryapp.network.model

import com.google.gson.annotations.SerializedName

data class SurveyStartResult(
    @SerializedName("url")
    val url: String
)
