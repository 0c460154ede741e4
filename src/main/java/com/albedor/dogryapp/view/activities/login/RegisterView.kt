/*
 * This is the screen contract that RegisterPresenter drives: field text, error string ids, focus
 * and progress controls, and navigation targets.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.view.PresenterView

interface RegisterView : PresenterView {

    val emailRequestFocus: () -> Unit

    val passwordRequestFocus: () -> Unit

    var progressVisible : Boolean

    fun startLogin()

    fun goNext()

    fun goToLogin()

    var email : String
    var emailErrorId : Int?

    var password : String
    var passwordErrorId : Int?
}
