package com.albedor.dogryapp.view.activities.register

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.os.Bundle
import android.text.method.LinkMovementMethod
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.hideKeyboard
import com.albedor.dogryapp.utills.onNextClicked
import com.albedor.dogryapp.utills.span
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity
import com.albedor.dogryapp.view.activities.intro.IntroActivityStarter
import com.albedor.dogryapp.view.activities.login.HunterLoginActivityStarter
import com.albedor.dogryapp.view.activities.login.RegisterPresenter
import com.albedor.dogryapp.view.activities.login.RegisterView
import com.marcinmoskala.activitystarter.argExtra
import com.marcinmoskala.kotlinandroidviewbindings.bindToEditText
import com.marcinmoskala.kotlinandroidviewbindings.bindToErrorId
import com.marcinmoskala.kotlinandroidviewbindings.bindToLoading
import com.marcinmoskala.kotlinandroidviewbindings.bindToRequestFocus
import kotlinx.android.synthetic.main.activity_hunter_register.*

@MakeActivityStarter
class HunterRegisterActivity : HunterPresenterBaseActivity("Register"), RegisterView {

    /**
     * True when opened from the login screen, so back returns there instead of to the intro.
     */
    @get:Arg(optional = true)
    val startFromLogin: Boolean by argExtra(false)

    // Switches visibility between the progress view and the register form.
    override var progressVisible by bindToLoading(R.id.progressView, R.id.registerFormView)

    override var email by bindToEditText(R.id.emailView)
    override var emailErrorId by bindToErrorId(R.id.emailView)
    override val emailRequestFocus by bindToRequestFocus(R.id.emailView)

    override var password by bindToEditText(R.id.passwordView)
    override var passwordErrorId by bindToErrorId(R.id.passwordView)
    override val passwordRequestFocus by bindToRequestFocus(R.id.passwordView)

    private val registerPresenter: RegisterPresenter by presenter { RegisterPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hunter_register)

        passwordView.onNextClicked { attemptRegister() }
        registerButton.setOnClickListener { attemptRegister() }

        extraTextView.text = span {
            normalClickable(this@HunterRegisterActivity::goToLogin) {
                foregroundColor(R.color.cerulean) { +getString(R.string.register_comment_login) }
            }
        }.build()
        // Without LinkMovementMethod the clickable span renders but does not react to taps.
        extraTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    // The token is stored by now, so the login screen skips its form and registers the device.
    override fun goNext() {
        startLogin()
    }

    override fun startLogin() {
        HunterLoginActivityStarter.start(this)
        finish()
    }

    // The link back to the login form for users who already have an account.
    override fun goToLogin() {
        startLogin()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (startFromLogin) HunterLoginActivityStarter.start(this) else IntroActivityStarter.start(this)
    }

    private fun attemptRegister() {
        hideKeyboard()
        registerPresenter.onNextClicked()
    }
}
