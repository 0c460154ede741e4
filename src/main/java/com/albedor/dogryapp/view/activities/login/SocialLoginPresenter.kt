/*
 * Drives social sign-in. On start it creates per-provider controllers bound to the view's activity
 * and wires the view's click callbacks to them by list position. A controller reports a provider
 * access token through a callback, and LoginRepository exchanges that token for an app token. The
 * app token is stored in CommonPrefs, then the user is fetched, its id and survey flag are saved,
 * and the view moves on. Activity results must be forwarded through onActivityResult so the
 * controllers can finish their flows.
 */
package com.albedor.dogryapp.view.activities.login

import android.content.Intent

import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter
import com.albedor.dogryapp.view.activities.login.logincontrollers.FacebookLoginController
import com.albedor.dogryapp.view.activities.login.logincontrollers.GoogleLoginController
import com.albedor.dogryapp.view.activities.login.logincontrollers.LoginController

import io.reactivex.Observable

/**
 * Presenter obsługujący widok [SocialLoginView]. Obsługuje głównie logikę dotyczącą Social login
 */
class SocialLoginPresenter(val view: SocialLoginView) : Presenter() {

    private val loginRepository by LoginRepository.getter()
    private val userRepository by UserRepository.getter()
    /**
     * Built on first use, which happens in onStart. If the view has no activity at that moment,
     * the cached list stays empty for the presenter's lifetime and no click reaches a controller.
     */
    private val loginControllers by lazy { createLoginControllers() }

    /**
     * Generuje kontrolery zajmujące się logowaniem poszczególnych social mediów
     */
    private fun createLoginControllers() = view.activity?.run {
        // Order matters because the click handlers in onStart pick controllers by index, with
        // Facebook at 0 and Google at 1. Both controllers report provider-side failures straight
        // to view::handleError.
        listOf(
                FacebookLoginController(this, ::facebookCorrectlyLogged, view::handleError),
                GoogleLoginController(this, ::googleCorrectlyLogged, view::handleError)
        )
    } ?: emptyList<LoginController>()

    /**
     * Controllers get onCreate before any click handler is set, so a click can only reach a
     * controller that has already been created.
     */
    override fun onStart() {

        //Aktywuj kontrolery logowania

        loginControllers.forEach(LoginController::onCreate)

        //Obsługa kliknięcia przycisku Facebook

        view.facebookClicked = {
            Analytics.onLoginAttempted()
            loginControllers.getOrNull(0)?.onLoginClicked()
        }

        //Obsługa kliknięcia przycisku Google

        view.googleClicked = {
            Analytics.onLoginAttempted()
            loginControllers.getOrNull(1)?.onLoginClicked()
        }

        //Obsługa kliknięcia przycisku VK

        view.vkClicked = {
            Analytics.onLoginAttempted()
            loginControllers.getOrNull(2)?.onLoginClicked()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every controller sees every result, because the presenter does not filter by requestCode
        // itself.
        loginControllers.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Called by the Facebook controller with the provider token. The Google path below mirrors it
     * through googleLogin.
     */
    private fun facebookCorrectlyLogged(accessToken: String) {
        sendLoginRequest(loginRepository.facebookLogin(accessToken))
    }

    private fun googleCorrectlyLogged(accessToken: String) {
        sendLoginRequest(loginRepository.googleLogin(accessToken))
    }

    /**
     * Loguje ogólnie za pomocą otrzymanego tokena
     */
    private fun sendLoginRequest(request: Observable<String>) {
        // On success the progress indicator is left visible, since setUpUserIdAndGoNext starts a
        // second request at once. Only the error path hides it here. The app token is saved to
        // CommonPrefs before the user request runs.
        subscriptions += request
                .applySchedulers()
                .smartSubscribe(onStart = {
                    view.progressVisible = true
                }, onError = {
                    Analytics.onLoginFailed(it.message)
                    view.handleError(it)
                    view.progressVisible = false
                }, onNext = {
                    CommonPrefs.token = it
                    setUpUserIdAndGoNext()
                })
    }

    /**
     * Pobiera informacje o użytkowniku i przechodzi do następnej aktywności
     */
    private fun setUpUserIdAndGoNext() {
        // Progress is hidden once the load completes or fails; goNext runs in onNext, after user
        // id and survey flag are stored.
        subscriptions += userRepository.getUser()
                .applySchedulers()
                .smartSubscribe(onStart = {
                    view.progressVisible = true
                }, onError = view::handleError, onCompleted = {
                    view.progressVisible = false
                }, onNext = {
                    CommonPrefs.userId = it.id
                    AppPrefs.isSurveyEnabled = it.surveyEnabled
                    view.goNext()
                })
    }
}
