package com.albedor.dogryapp.view.activities.login.logincontrollers

import android.content.Intent

/**
 * The login screen drives this contract: set up once, start on click, then pass on activity
 * results.
 */
interface LoginController {
    fun onCreate()
    fun onLoginClicked()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
