/*
 * Adapts the Facebook SDK login flow to LoginController. onCreate registers a callback on the
 * shared LoginManager, and onLoginClicked asks for email and public profile access. The host
 * activity must then pass its results to onActivityResult so the callback fires and hands the
 * access token string to onLogged.
 */
package com.albedor.dogryapp.view.activities.login.logincontrollers

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookLoginController(val activity : Activity, val onLogged: (String) -> Unit, val onErrorFunc: (Throwable) -> Unit) : LoginController {

    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate() {
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val token = loginResult.accessToken.token
                        onLogged(token)
                    }

                    // A cancelled login calls neither onLogged nor onErrorFunc.
                    override fun onCancel() {
                    }

                    override fun onError(exception: FacebookException) {
                        onErrorFunc(exception)
                    }
                })
    }

    override fun onLoginClicked() {
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email", "public_profile"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SDK uses this result to invoke the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

}
