/*
 * Quest states that Gson reads from lowercase JSON strings through SerializedName.
 */
package com.albedor.dogryapp.model

import com.google.gson.annotations.SerializedName

enum class QuestStatus {
    @SerializedName("active") Active,
    @SerializedName("completed") Completed,
    @SerializedName("deleted") Deleted
}
