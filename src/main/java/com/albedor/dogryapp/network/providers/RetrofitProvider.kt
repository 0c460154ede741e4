/*
 * Holds three lazily built Retrofit clients per provider instance, which the companion's create()
 * supplies. Each client adds different auth interceptors to the shared chain.
 */
package com.albedor.dogryapp.network.providers

import android.util.Log
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.utills.addChecksumInterceptor

class RetrofitProvider private constructor() {
    init {
        Log.i("RetrofitProvider", "I create retrofit for ${AppPrefs.baseUrl}")
    }

    val unauthenticatedRetrofit by lazy { makeRetrofit() }

    val oAuthRetrofit by lazy { makeRetrofit(makeAccessTokenProvidingInterceptor(), addChecksumInterceptor()) }

    /**
     * Same as oAuthRetrofit, plus the Albedor-Hunter-Id device header.
     */
    val hunterOAuthRetrofit by lazy {
        makeRetrofit(makeAccessTokenProvidingInterceptor(), addChecksumInterceptor(), makeDeviceIdInterceptor())
    }

    companion object : Provider<RetrofitProvider>() {
        override fun create(): RetrofitProvider {
            return RetrofitProvider()
        }
    }
}
