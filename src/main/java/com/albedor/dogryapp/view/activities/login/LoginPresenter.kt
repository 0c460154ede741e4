/*
 * Drives the login form. On start it skips to the next screen when a token is already stored. On
 * next it validates email and password, passes error ids to the view and focuses the first bad
 * field. Valid input sends the standard login request, whose token is saved with other data before
 * the view goes next.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import io.reactivex.Observable

class LoginPresenter(val view: LoginView) : LoginFormPresenter() {

    private val loginRepository: LoginRepository by LoginRepository.getter()
    private val hunterRepository: HunterRepository by HunterRepository.getter()

    override fun onStart() {
        if (CommonPrefs.token != null)
            view.goNext()
    }

    override fun onNextClicked() {
        val email = view.email
        val password = view.password
        val emailError = getEmailErrorId(email)
        val passwordError = getPasswordErrorId(password)
        view.passwordErrorId = passwordError
        view.emailErrorId = emailError
        // Email is checked first, so when both fields are wrong both errors are shown but only the
        // email field takes focus.
        return when {
            emailError != null -> view.emailRequestFocus()
            passwordError != null -> view.passwordRequestFocus()
            else -> sendLoginRequest(email, password)
        }
    }

    private fun sendLoginRequest(email: String, password: String) =
            sendLoginRequest(loginRepository.standardLogin(email, password))

    private fun sendLoginRequest(request: Observable<String>) {
        Analytics.onLoginAttempted()
        // Held in the presenter's subscriptions; on error the failure message goes to analytics,
        // the view handles the error, and progress is hidden.
        subscriptions += request
                .saveTokenWithOtherData()
                .applySchedulers()
                .smartSubscribe({ view.progressVisible = true },
                        {
                            Analytics.onLoginFailed(it.message)
                            view.handleError(it)
                            view.progressVisible = false
                        },
                        onSuccess = { view.goNext() })
    }

    private fun getEmailErrorId(email: String) =
            when {
                email.isEmpty() -> R.string.error_field_required
                // Only requires an '@' and no spaces, so 'a@b' passes while 'a b@c' fails.
                email.emailInvalid() || email.contains(" ") -> R.string.error_invalid_email
                else -> null
            }

    private fun getPasswordErrorId(password: String): Int? {
        return when {
            password.isEmpty() -> R.string.error_field_required
            password.passwordInvalid() -> R.string.error_invalid_password
            else -> null
        }
    }

    private fun String.emailInvalid() = !contains("@")

    /**
     * Four characters or fewer fail, so 'abcd' is rejected and 'abcde' accepted.
     */
    private fun String.passwordInvalid() = length <= 4
}
