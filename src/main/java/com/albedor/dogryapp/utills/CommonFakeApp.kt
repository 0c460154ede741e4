/*
 * Replaces the login and user repositories with stubs that answer immediately without any network
 * access. Every login or registration call emits one fixed token, and getUser emits User.fake.
 */
package com.albedor.dogryapp.utills

import com.albedor.dogryapp.model.User
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.network.UserRepository

import io.reactivex.Observable

object CommonFakeApp {
	fun startDebug() {
		LoginRepository.override = (object : LoginRepository {
			override fun standardLogin(email: String, password: String): Observable<String> = Observable.just(token)
			override fun facebookLogin(accessToken: String): Observable<String> = Observable.just(token)
			override fun googleLogin(accessToken: String): Observable<String> = Observable.just(token)
			override fun register(email: String, password: String): Observable<String> = Observable.just(token)
			// The arguments are ignored, so every login path succeeds with this same token.
			val token = "FakeTokenUsedForAndroidTests"
		})

		UserRepository.override = (object : UserRepository {
			override fun getUser(): Observable<User> = Observable.just(User.fake)
		})
	}
}
