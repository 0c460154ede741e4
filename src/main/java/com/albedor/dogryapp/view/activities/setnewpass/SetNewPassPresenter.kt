/*
 * Sends the stored email with the entered password and code to the reset repository. Progress goes
 * to the view's loading flag, errors go to handleError, and success calls showSuccessAndFinish.
 */
package com.albedor.dogryapp.view.activities.setnewpass

import com.albedor.dogryapp.network.ResetPassRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class SetNewPassPresenter(val view: SetNewPassView, val email: String) : Presenter() {

    private val repository by ResetPassRepository.getter()

    fun attemptResetPass(newPass: String, code: String) {
        // Each attempt adds a new subscription; earlier ones are not cancelled here.
        subscriptions += repository.setNewPass(email, newPass, code)
                .applySchedulers()
                .smartSubscribe(
                        onError = view::handleError,
                        onProgressChange = view::loading.setter
                ) {
                    view.showSuccessAndFinish()
                }
    }
}
