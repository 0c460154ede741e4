package com.albedor.dogryapp.network

import com.albedor.dogryapp.model.User
import com.albedor.dogryapp.network.providers.Provider
import com.albedor.dogryapp.network.providers.RetrofitProvider

import io.reactivex.Observable

import retrofit2.http.GET

interface UserRepository {

    fun getUser(): Observable<User>

    /**
     * Holds exactly the fields User reads; lang is the nested object whose "short" is the language.
     */
    data class UserDataResponse(
            val id: Int,
            val email: String,
            val name: String,
            val image: String,
            val pkt: Int,
            val gems_balance: Int,
            val experience: Int,
            val level: Int,
            val ab_test_group: Int?,
            val survey_enabled: Boolean,
            val lang: Lang
    ) {
        data class Lang(val short: String)
    }

    interface Api {
        @GET("/hunter/v5/user")
        fun getUser(): Observable<UserDataResponse>
    }

    class UserApi(private val api: Api) : UserRepository {
        override fun getUser(): Observable<User> = api.getUser().map { User(it) }
    }

    companion object : Provider<UserRepository>() {
        override fun create(): UserApi {
            val api = RetrofitProvider.get().hunterOAuthRetrofit.create(Api::class.java)
            return UserApi(api)
        }
    }
}
