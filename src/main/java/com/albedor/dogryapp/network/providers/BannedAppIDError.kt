/*
 * Throwable with a fixed message that carries the affected packageID.
 */
package com.albedor.dogryapp.network.providers

class BannedAppIDError(val packageID: String) : Throwable("App id banned")
