/*
 * Open throwable whose message is its messageKey, paired with a numeric code.
 */
package com.albedor.dogryapp.network.providers

open class ApiError(val messageKey: String, val code: Int) : Throwable(messageKey)
