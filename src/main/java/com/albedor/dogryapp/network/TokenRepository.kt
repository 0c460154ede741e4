/*
 * Registers a device token with the server and reports the outcome as an Observable<Unit>.
 * TokenApi wraps the token in a TokenRequest and posts it through the Api that the companion's
 * create() builds. It then turns any response outside the 2xx range into an error emission.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider
import com.albedor.dogryapp.view.getTimestamp
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TokenRepository {
    fun updateToken(token: String) : Observable<Unit>

    class TokenApi(val api: Api) : TokenRepository {
        override fun updateToken(token: String): Observable<Unit> {
            // A failed response throws Error with the error body's text as its message.
            return api.updateToken(TokenRequest(token))
                    .map {
                        if (!it.isSuccessful)
                            throw Error(it.errorBody()?.string())
                    }
        }
    }

    interface Api {
        @Headers("Quiet: true")
        @POST("hunter/v5/device/register/token")
        fun updateToken(@Body request: TokenRequest): Observable<Response<ResponseBody>>
    }

    data class TokenRequest(
            val token: String,
            val checksum: Long = getTimestamp()
    )

    companion object : Provider<TokenRepository>() {

        override fun create(): TokenApi {
            val api = RetrofitProvider.get().hunterOAuthRetrofit.create(Api::class.java)
            return TokenApi(api)
        }
    }
}
