/*
 * Runs the registration form. On start it skips the form and moves on when a token is already
 * stored. On the next action it validates both fields, writes their error string ids to the view,
 * and sends the register request only when both fields pass. The request stores the token and user
 * data through saveTokenWithOtherData, and its subscription is added to subscriptions.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe

class RegisterPresenter(val view: RegisterView) : LoginFormPresenter() {

    private val loginRepository: LoginRepository by LoginRepository.getter()

    override fun onStart() {
        if (CommonPrefs.token != null) {
            view.goNext()
        }
    }

    override fun onNextClicked() {
        val email = view.email
        val password = view.password
        val passwordErrorId = getPasswordErrorId(password)
        view.passwordErrorId = passwordErrorId
        val emailErrorId = getEmailErrorId(email)
        view.emailErrorId = emailErrorId
        // When both fields fail, focus goes to the email field, because the email branch is
        // checked first.
        when {
            emailErrorId != null -> view.emailRequestFocus()
            passwordErrorId != null -> view.passwordRequestFocus()
            else -> {
                sendRegisterRequest(email, password)
            }
        }
    }

    private fun sendRegisterRequest(email: String, password: String) {
        // Progress is shown on subscribe and hidden in onCompleted, and goNext runs on success.
        subscriptions += loginRepository.register(email, password)
                .saveTokenWithOtherData()
                .applySchedulers()
                .smartSubscribe(onSubscribed = { view.progressVisible = true },
                        onError = view::handleError,
                        onCompleted = { view.progressVisible = false },
                        onSuccess = { view.goNext() })
    }


    private fun getEmailErrorId(email: String): Int? {
        return when {
            // For example, "" gives error_field_required, "abc" gives error_invalid_email, and
            // "a@b" gives null.
            email.isEmpty() -> R.string.error_field_required
            emailInvalid(email) -> R.string.error_invalid_email
            else -> null
        }
    }

    private fun getPasswordErrorId(password: String): Int? {
        return when {
            password.isEmpty() -> R.string.error_field_required
            passwordInvalid(password) -> R.string.error_invalid_password
            else -> null
        }
    }

    private fun emailInvalid(email: String) = !email.contains("@")

    /**
     * A password must have at least five characters: "abcd" is rejected and "abcde" passes.
     */
    private fun passwordInvalid(password: String) = password.length <= 4

}
