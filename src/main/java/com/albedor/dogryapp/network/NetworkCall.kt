/*
 * Sends an authenticated GET to a full URL given on each call, through RetrofitProvider's
 * oAuthRetrofit, and returns the raw Response so that non-2xx statuses arrive as values rather
 * than errors.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface NetworkCall {
    @GET
    fun get(@Url url: String): Observable<Response<ResponseBody>>

    companion object : Provider<NetworkCall>() {
        override fun create(): NetworkCall {
            return RetrofitProvider.get().oAuthRetrofit.create(NetworkCall::class.java)!!
        }
    }
}
