/*
 * Logs out by clearing the shared preferences, then signing out of the Facebook and Google login
 * sessions.
 */
package com.albedor.dogryapp.view.activities.login

import com.facebook.login.LoginManager
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.login.logincontrollers.GoogleLoginController

fun logout() {
    CommonPrefs.clear()
    LoginManager.getInstance().logOut()
    GoogleLoginController.logOut()
}
