/*
 * Module-internal wrapper whose nullable error field holds an ErrorResponseData body.
 */
package com.albedor.dogryapp.network.providers

internal data class ErrorResponse(val error: ErrorResponseData?)
