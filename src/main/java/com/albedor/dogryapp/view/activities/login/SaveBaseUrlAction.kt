/*
 * Saves the accepted URL as the base URL, then forces Retrofit to be rebuilt with it.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.network.providers.forceRetrofitRecreation

internal object SaveBaseUrlAction : (String) -> Unit {
    override fun invoke(url: String) {
        AppPrefs.baseUrl = url
        forceRetrofitRecreation()
    }
}
