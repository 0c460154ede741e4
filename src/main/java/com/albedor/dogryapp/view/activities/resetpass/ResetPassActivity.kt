/*
 * Screen where the user enters an email to ask for a password reset; the keyboard's next action
 * and the button both hide the keyboard and pass the email to ResetPassPresenter.sendRequest. On
 * success the presenter calls moveToSetNewPass, which opens the set-new-password screen for result
 * under request code 1212. onActivityResult then hands that result code to this screen's caller
 * and closes. Pressing back leads to the login screen.
 */
package com.albedor.dogryapp.view.activities.resetpass

import activitystarter.MakeActivityStarter
import android.content.Intent
import android.os.Bundle
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.BuildConfigHelper
import com.albedor.dogryapp.utills.hideKeyboard
import com.albedor.dogryapp.utills.onNextClicked
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity
import com.albedor.dogryapp.view.activities.login.HunterLoginActivityStarter
import com.albedor.dogryapp.view.activities.setnewpass.SetNewPassActivityStarter
import com.marcinmoskala.kotlinandroidviewbindings.bindToLoading
import com.marcinmoskala.kotlinandroidviewbindings.bindToText
import kotlinx.android.synthetic.main.activity_reset_pass.*

@MakeActivityStarter(includeStartForResult = true)
class ResetPassActivity : HunterPresenterBaseActivity("Reset password"), ResetPassView {

    private val presenter by presenter { ResetPassPresenter(this) }
    override var loading by bindToLoading(R.id.progressView, R.id.loginFormView)
    private var email by bindToText(com.albedor.gamekitapp2.R.id.emailView)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the views exist before the base class's
        // onCreate runs.
        setContentView(R.layout.activity_reset_pass)
        super.onCreate(savedInstanceState)

        emailView.onNextClicked { sendResetRequest() }
        processButton.setOnClickListener { sendResetRequest() }
        if (BuildConfigHelper.isDebugBuild()) {
            email = "tester@mail.example"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1212 must match the request code used in moveToSetNewPass; only the result code is
        // forwarded, and data is not passed on.
        if (requestCode == 1212) {
            setResult(resultCode)
            finish()
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // After the default back handling has run, the login screen is started and this activity
        // finishes.
        super.onBackPressed()
        toLogin()
    }

    override fun moveToSetNewPass(email: String) {
        SetNewPassActivityStarter.startForResult(this, email, 1212)
    }

    private fun sendResetRequest() {
        hideKeyboard()
        presenter.sendRequest(email)
    }

    private fun toLogin() {
        HunterLoginActivityStarter.start(this)
        finish()
    }
}
