/*
 * Runs Google sign-in through a Play Services GoogleApiClient and turns the signed-in account into
 * an OAuth token string. onCreate builds the client, onLoginClicked launches the sign-in activity,
 * and the host passes the result to onActivityResult. That method fetches the token on a
 * background thread and delivers it to onLogged on the UI thread. The client is kept in the
 * companion object so logOut can reach it without an instance.
 */
package com.albedor.dogryapp.view.activities.login.logincontrollers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import kotlin.concurrent.thread

class GoogleLoginController(val activity: Activity, val onLogged: (String) -> Unit, val onError: (Throwable) -> Unit) : LoginController {

    companion object {
        /**
         * Marks the sign-in launch so onActivityResult ignores results of other requests.
         */
        private const val RC_SIGN_IN = 9001

        /**
         * Each onCreate call overwrites this field, so logOut and onLoginClicked use the client of
         * the most recently created controller.
         */
        private var googleApiClient: GoogleApiClient? = null

        /**
         * Does nothing until some controller has run onCreate. Otherwise it connects and signs out
         * once the connection callback sees the client connected.
         */
        fun logOut() {
            googleApiClient?.let { googleClient ->
                googleClient.connect()
                googleClient.registerConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(bundle: Bundle?) {
                        googleApiClient?.let {
                            if (it.isConnected) {
                                Auth.GoogleSignInApi.signOut(googleApiClient)
                            }
                        }
                    }

                    override fun onConnectionSuspended(cause: Int) {
                    }
                })
            }
        }
    }

    override fun onCreate() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()

        googleApiClient = GoogleApiClient.Builder(activity.baseContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(object: GoogleApiClient.OnConnectionFailedListener{
                    override fun onConnectionFailed(connectionResult: ConnectionResult) {
                        showError(connectionResult.errorMessage)
                    }
                })
                .build()
    }

    override fun onLoginClicked() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null && result.isSuccess) {
                // getToken blocks, so it runs off the main thread
                thread {
                    val googleAccount = result.signInAccount?.account
                    // The requested scope covers profile and email. onLogged is called only when a
                    // non-null token comes back.
                    val token =  GoogleAuthUtil.getToken(activity, googleAccount, "oauth2:profile email")
                    if (token != null) {
                        activity.runOnUiThread {
                            onLogged(token)
                        }
                    }
                }
            } else {
                // Cancellation and an in-progress sign-in are ignored, and only SIGN_IN_FAILED
                // reports an error. A null result or any other status code matches no branch.
                when (result?.status?.statusCode) {
                    GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> Unit
                    GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS -> Unit
                    GoogleSignInStatusCodes.SIGN_IN_FAILED -> showError(result!!.status.statusMessage)
                }
            }
        }
    }

    private fun showError(text: String?) {
        // Null or blank messages are dropped, so onError only receives errors that carry readable
        // text.
        if (text?.isBlank() == false) {
            onError(Error("Google login error: ${text}"))
        }
    }
}
