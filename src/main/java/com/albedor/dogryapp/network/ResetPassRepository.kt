/*
 * Wraps the two password-reset endpoints as Observables that emit Unit when the server answers
 * with a success status and fail with a DisplayError otherwise. ResetPassApi builds a request
 * body, posts it through the Retrofit-generated Api and checks the Response inside map. An
 * exception thrown in map reaches subscribers as onError rather than as a crash. The companion
 * Provider's create() supplies the instance.
 */
package com.albedor.dogryapp.network

import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider
import com.albedor.dogryapp.view.DisplayError
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ResetPassRepository {

    fun resetPass(email: String): Observable<Unit>
    fun setNewPass(email: String, newPass: String, code: String): Observable<Unit>

    class ResetPassApi(val api: Api) : ResetPassRepository {

        override fun resetPass(email: String): Observable<Unit> {
            return api.resetPass(PassResetRequest(email))
                    .map {
                        // isSuccessful is true only for status codes 200 to 299. A 204 therefore
                        // emits Unit, while a 400 or 500 throws DisplayError, which subscribers
                        // receive as onError.
                        if (!it.isSuccessful)
                            throw DisplayError(R.string.reset_pass_error)
                    }
        }

        // This uses the same reset_pass_error message as resetPass, so a subscriber cannot tell
        // from the message which of the two steps failed.
        override fun setNewPass(email: String, newPass: String, code: String): Observable<Unit> {
            return api.setNewPass(SetNewPassRequest(email, newPass, code))
                    .map {
                        if (!it.isSuccessful)
                            throw DisplayError(R.string.reset_pass_error)
                    }
        }
    }

    interface Api {
        @POST("v5/anonymous/password-reset")
        fun resetPass(@Body request: PassResetRequest): Observable<Response<ResponseBody>>

        @POST("v5/anonymous/password-reset/set")
        fun setNewPass(@Body request: SetNewPassRequest): Observable<Response<ResponseBody>>
    }

    data class PassResetRequest(
            val email: String
    )

    data class SetNewPassRequest(
            val email: String,
            val password: String,
            val code: String
    )

    companion object : Provider<ResetPassRepository>() {

        override fun create(): ResetPassApi {
            // This is built on unauthenticatedRetrofit, unlike the token and tracking repositories,
            // which use hunterOAuthRetrofit.
            val api = RetrofitProvider.get().unauthenticatedRetrofit.create(Api::class.java)
            return ResetPassApi(api)
        }
    }
}
