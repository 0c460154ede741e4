/*
 * Gson model mapping the JSON key "sync_interval" to an Int interval.
 */
package com.albedor.dogryapp.model

import com.google.gson.annotations.SerializedName

class HunterSettings(@SerializedName("sync_interval") val interval: Int)
