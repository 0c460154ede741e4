/*
 * Nullable message with an optional placeholders map that defaults to null.
 */
package com.albedor.dogryapp.network.providers

internal data class ErrorResponseData(
    val message: String?,
    val placeholders: Map<String, String>? = null
)
