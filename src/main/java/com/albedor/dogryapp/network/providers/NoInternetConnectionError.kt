/*
 * Throwable with a fixed message that records a reason and a call string.
 */
package com.albedor.dogryapp.network.providers

class NoInternetConnectionError(val reason: String, val call: String) : Throwable("No internet connection")
