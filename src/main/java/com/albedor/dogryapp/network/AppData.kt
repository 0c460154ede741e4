/*
 * Pairs an app's display label with its package id, which Gson maps from package_id.
 */
package com.albedor.dogryapp.network

import com.google.gson.annotations.SerializedName

data class AppData(val name: String, @SerializedName("package_id") val packageId: String)
