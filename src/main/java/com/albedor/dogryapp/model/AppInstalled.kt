/*
 * Gson model holding one flag read from the JSON key "started".
 */
package com.albedor.dogryapp.model

import com.google.gson.annotations.SerializedName

data class AppInstalled(@SerializedName("started") val isStarted: Boolean)
