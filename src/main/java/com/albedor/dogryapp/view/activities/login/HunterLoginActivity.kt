/*
 * The login screen binds its email and password fields, social buttons and loading state to three
 * presenters through delegated properties that implement the view interfaces. The login button and
 * the password field's next action both hide the keyboard and hand control to loginPresenter. The
 * presenters call back into goNext, which starts device registration, and then acceptRegistration,
 * which records the analytics user, sends the token update, opens the main screen and finishes.
 * Password reset runs for a result under RESET_PASS_CODE, and onActivityResult checks that code.
 */
package com.albedor.dogryapp.view.activities.login

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.BuildConfig
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.BuildConfigHelper
import com.albedor.dogryapp.utills.hideKeyboard
import com.albedor.dogryapp.utills.onNextClicked
import com.albedor.dogryapp.utills.span
import com.albedor.dogryapp.view.sendTokenUpdate
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity
import com.albedor.dogryapp.view.activities.intro.IntroActivityStarter
import com.albedor.dogryapp.view.activities.main.HunterActivityStarter
import com.albedor.dogryapp.view.activities.register.HunterRegisterActivityStarter
import com.albedor.dogryapp.view.activities.resetpass.ResetPassActivityStarter
import com.albedor.dogryapp.view.activities.showHunterNegativeSnack
import com.albedor.dogryapp.view.activities.showHunterPositiveSnack
import com.albedor.dogryapp.view.common.showAlertDialog
import com.albedor.dogryapp.view.services.notification.InnerNotificationPublisher
import com.marcinmoskala.kotlinandroidviewbindings.bindToClick
import com.marcinmoskala.kotlinandroidviewbindings.bindToEditText
import com.marcinmoskala.kotlinandroidviewbindings.bindToErrorId
import com.marcinmoskala.kotlinandroidviewbindings.bindToLoading
import com.marcinmoskala.kotlinandroidviewbindings.bindToRequestFocus
import kotlinx.android.synthetic.main.activity_hunter_login.*

@MakeActivityStarter
class HunterLoginActivity : HunterPresenterBaseActivity("Login"),
        LoginView, SocialLoginView, RegisterDeviceView {

    // Optional starter argument; it stays false when the starter does not pass it.
    @Arg(optional = true)
    var isFromNotification: Boolean = false

    // Lets presenters reach this activity through the view interfaces.
    override var activity: Activity = this

    // A single flag that switches the screen between progressView and loginFormView.
    override var progressVisible by bindToLoading(R.id.progressView, R.id.loginFormView)

    /* LoginView */

    override var email by bindToEditText(R.id.emailView)
    // Errors are set as string resource ids on emailView, not as text.
    override var emailErrorId by bindToErrorId(R.id.emailView)
    override val emailRequestFocus by bindToRequestFocus(R.id.emailView)

    override var password by bindToEditText(R.id.passwordView)
    override var passwordErrorId by bindToErrorId(R.id.passwordView)
    override val passwordRequestFocus by bindToRequestFocus(R.id.passwordView)

    /* SocialLoginView */

    override var facebookClicked by bindToClick(R.id.facebookLoginButton)
    override var googleClicked by bindToClick(R.id.googleLoginButton)
    // There is no VK button on this screen, so this handler does nothing.
    override var vkClicked: () -> Unit = {}


    // Each presenter gets this activity as its view.
    private val loginPresenter: LoginPresenter by presenter { LoginPresenter(this) }
    private val socialLoginPresenter: SocialLoginPresenter by presenter { SocialLoginPresenter(this) }
    private val registerPresenter: RegisterDevicePresenter by presenter { RegisterDevicePresenter(this) }

    companion object {
        /**
         * Tags the reset-password launch so that onActivityResult can recognise its result.
         */
        const val RESET_PASS_CODE = 1212
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Analytics.onLoginScreenOpened()
        setContentView(R.layout.activity_hunter_login)

        // Pressing the keyboard's next action on the password field submits the same way as the
        // login button.
        passwordView.onNextClicked { attemptLogin() }

        // Builds one line with two clickable phrases, register and reset password, joined by a
        // grey "or".
        extraTextView.text = span {
            normalClickable(this@HunterLoginActivity::goToRegister) {
                foregroundColor(R.color.cerulean) { +getString(R.string.login_comment_register) }
            }
            + " "
            foregroundColor(R.color.grey) { +getString(R.string.login_comment_or) }
            + " "
            normalClickable(this@HunterLoginActivity::goToResetPass) {
                foregroundColor(R.color.cerulean) { +getString(R.string.login_comment_reset_pass) }
            }
        }.build()
        // The clickable spans respond to taps only with LinkMovementMethod set.
        extraTextView.movementMethod = LinkMovementMethod.getInstance()

        InnerNotificationPublisher.setUpNotifications(this)

        // Debug builds pre-fill the form: the dogry client gets only an email, and other clients
        // get an email and a password.
        if (BuildConfigHelper.isDebugBuild() && BuildConfig.CLIENT == "dogry") {
            email = "debug.one@mail.example"
        } else if (BuildConfigHelper.isDebugBuild()) {
            email = "debug.two@mail.example"
            password = "PASSWORD_PLACEHOLDER"
        }

        loginButton.setOnClickListener { attemptLogin() }
        baseUrlButton.setOnClickListener(BaseUrlButtonClickListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A reset that is cancelled or fails shows nothing here and falls through to super.
        if (requestCode == RESET_PASS_CODE && resultCode == Activity.RESULT_OK) {
            showHunterPositiveSnack(R.string.reset_pass_success)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun goNext() {
        // Login success moves on to device registration, and acceptRegistration completes the
        // flow.
        registerPresenter.registerDevice()
    }

    override fun goToRegister() {
        HunterRegisterActivityStarter.start(this)
        // Finishing removes login from the back stack, so back from registration does not return
        // here.
        finish()
    }

    fun goToResetPass() {
        ResetPassActivityStarter.startForResult(this, RESET_PASS_CODE)
    }

    override fun acceptRegistration() {
        Analytics.setUserID()
        sendTokenUpdate()
        HunterActivityStarter.start(this)
        finish()
    }

    override fun onBackPressed() {
        // super finishes this screen, and the intro is then started so that back always leads to
        // the intro.
        super.onBackPressed()
        IntroActivityStarter.start(this)
    }

    override fun networkError() {
        // Retry recreates the activity and re-runs onCreate, while cancelling closes the screen.
        showAlertDialog(R.string.no_internet_connection_title,
                R.string.no_internet_connection_body,
                this::recreate,
                onCancel = this::finish)
    }

    override fun unauthorizedErrorHandling() {
        showHunterNegativeSnack(R.string.login_error)
    }

    private fun attemptLogin() {
        hideKeyboard()
        loginPresenter.onNextClicked()
    }
}
