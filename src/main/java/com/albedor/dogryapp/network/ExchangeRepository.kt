/*
 * Sends a gem swap request carrying the amount as points and returns the resulting balances as an
 * Observable. The companion object builds the implementation on the OAuth Retrofit instance from
 * RetrofitProvider.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ExchangeRepository {
    data class ExchangeData(
        val points: Int
    )

    data class ExchangeResponse(
        val success: Boolean,
        val points_balance: Int,
        val gems_balance: Int,
        val message: String? = null
    )

    class ExchangeError(val messageIdName: String?) : Error("Uncaught exchange error")

    fun exchangeGems(amount: Int): Observable<ExchangeResponse>

    class ExchangeRepositoryImpl(val api: Api) : ExchangeRepository {

        /**
         * Throwing inside map turns a response with success false into an onError carrying
         * ExchangeError. Its messageIdName is the server's message, which may be null.
         */
        override fun exchangeGems(amount: Int): Observable<ExchangeResponse> =
            api.exchangeGems(ExchangeData(amount))
                .map { if (!it.success) throw ExchangeError(it.message) else it }

    }

    interface Api {

        @POST("/v5/gem/swap")
        fun exchangeGems(@Body exchangeData: ExchangeData): Observable<ExchangeResponse>

    }

    companion object : Provider<ExchangeRepository>() {
        /**
         * Binds Api to the OAuth Retrofit instance, so swap requests go out through that client.
         */
        override fun create() = ExchangeRepositoryImpl(RetrofitProvider.get().oAuthRetrofit.create(Api::class.java))
    }
}
