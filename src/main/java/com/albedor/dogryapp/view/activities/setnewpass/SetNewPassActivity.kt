/*
 * Screen where the user enters a reset code and a new password for the email passed in at start.
 * Submitting, by the button or by the keyboard's next action on the code field, hides the keyboard
 * and hands both texts to the presenter. The presenter then drives the loading state and, on
 * success, calls showSuccessAndFinish, which returns RESULT_OK to the caller.
 */
package com.albedor.dogryapp.view.activities.setnewpass

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.Activity
import android.os.Bundle
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.Span
import com.albedor.dogryapp.utills.hideKeyboard
import com.albedor.dogryapp.utills.onNextClicked
import com.albedor.dogryapp.utills.span
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity
import com.albedor.dogryapp.view.activities.showHunterPositiveSnackIndefinite
import com.marcinmoskala.activitystarter.argExtra
import com.marcinmoskala.kotlinandroidviewbindings.bindToLoading
import com.marcinmoskala.kotlinandroidviewbindings.bindToText
import kotlinx.android.synthetic.main.activity_set_new_pass.*

@MakeActivityStarter(includeStartForResult = true)
class SetNewPassActivity : HunterPresenterBaseActivity("Set new password"), SetNewPassView {

    // Required start argument, handed to the presenter as the account whose password is being set.
    @Arg
    val email by argExtra<String>()

    private val presenter by presenter { SetNewPassPresenter(this, email) }
    // Setting this true shows progressView in place of loginFormView; the presenter sets it while
    // the request runs.
    override var loading by bindToLoading(R.id.progressView, R.id.loginFormView)

    private var newPass by bindToText(R.id.newPassView)
    private var code by bindToText(com.albedor.gamekitapp2.R.id.codeView)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_set_new_pass)
        super.onCreate(savedInstanceState)
        codeView.onNextClicked(this::attemptResetPass)
        processButton.setOnClickListener { attemptResetPass() }
        extraTextView.setOnClickListener { finish() }
        extraTextView.text = span {
            normalClickable({ finish() }) {
                foregroundColor(R.color.cerulean) { +getString(R.string.reset_pass_back) }
            }
        }.build()
        // Shown on open and kept until dismissed, telling the user that the code was emailed.
        showHunterPositiveSnackIndefinite(R.string.pass_change_email_sent_message)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun showSuccessAndFinish() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun attemptResetPass() {
        hideKeyboard()
        presenter.attemptResetPass(newPass, code)
    }
}
