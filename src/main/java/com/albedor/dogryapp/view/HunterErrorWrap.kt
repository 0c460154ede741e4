/*
 * Wraps a throwable, putting device id, user id and cause message into its message.
 */
package com.albedor.dogryapp.view

import com.albedor.dogryapp.network.androidId

class HunterErrorWrap(override val cause: Throwable, private val userId: Any?) : Throwable() {
    override val message: String?
        get() = "Error on device id $androidId, for user id $userId, message ${cause.message}"
}
