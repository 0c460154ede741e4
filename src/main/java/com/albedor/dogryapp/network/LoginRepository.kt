/*
 * Exchanges an email and password, or a social access token, for a session token string. LoginApi
 * builds the request bodies and sends them through the Retrofit Api. It then maps each Token reply
 * down to its token field. The companion builds Api on RetrofitProvider's unauthenticatedRetrofit,
 * so none of these calls carries prior credentials.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider
import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface LoginRepository {

    fun standardLogin(email: String, password: String): Observable<String>

    fun facebookLogin(accessToken: String): Observable<String>

    fun googleLogin(accessToken: String): Observable<String>

    fun register(email: String, password: String): Observable<String>

    /**
     * These paths have no leading slash, so Retrofit resolves them relative to the base URL's
     * path.
     */
    interface Api {

        @POST("login")
        fun standardLogin(@Body request: LoginApi.StandardLoginRequest): Observable<LoginApi.Token>

        // One endpoint serves every social provider, and the provider name becomes the {provider}
        // path segment.
        @POST("v5/anonymous/connect/app/{provider}")
        fun socialLogin(@Path("provider") provider: String, @Body json: LoginApi.SocialLoginRequest): Observable<LoginApi.Token>

        @POST("v5/anonymous/users/register")
        fun register(@Body json: LoginApi.StandardLoginRequest): Observable<LoginApi.Token>
    }

    class LoginApi(
            val api: Api
    ) : LoginRepository {

        data class StandardLoginRequest(
                val email: String,
                val password: String)

        /**
         * The token is serialised under the access_token key.
         */
        data class SocialLoginRequest(
                @SerializedName("access_token")
                val accessToken: String)

        data class Token(
                val token: String)

        override fun standardLogin(email: String, password: String) =
                api
                        .standardLogin(StandardLoginRequest(email, password))
                        .map { it.token }

        /**
         * For example, this posts to v5/anonymous/connect/app/facebook and emits only the token
         * string from the reply.
         */
        override fun facebookLogin(accessToken: String): Observable<String> =
                api
                        .socialLogin("facebook", SocialLoginRequest(accessToken))
                        .map { it.token }

        /**
         * Same flow as facebookLogin, but with google as the provider segment.
         */
        override fun googleLogin(accessToken: String): Observable<String> =
                api
                        .socialLogin("google", SocialLoginRequest(accessToken))
                        .map { it.token }

        /**
         * Registration reuses the login body shape and, on success, yields a token just as login
         * does.
         */
        override fun register(email: String, password: String): Observable<String> =
                api
                        .register(StandardLoginRequest(email, password))
                        .map { it.token }
    }

    companion object : Provider<LoginRepository>() {

        override fun create(): LoginApi {
            val api = RetrofitProvider.get().unauthenticatedRetrofit.create(Api::class.java)
            return LoginApi(api)
        }
    }
}
