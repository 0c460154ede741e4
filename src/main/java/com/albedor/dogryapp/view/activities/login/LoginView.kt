/*
 * Contract the login presenter drives: field text, error string ids with null meaning no error,
 * focus actions, navigation and the progress indicator.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.view.PresenterView

interface LoginView : PresenterView {

    var email:String
    var emailErrorId:Int?
    val emailRequestFocus: () -> Unit

    var password:String
    var passwordErrorId:Int?
    val passwordRequestFocus: () -> Unit

    fun goToRegister()

    fun goNext()

    var progressVisible:Boolean
}
