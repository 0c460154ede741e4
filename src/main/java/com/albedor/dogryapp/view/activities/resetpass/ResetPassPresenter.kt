/*
 * Sends the reset request for an email through ResetPassRepository on the schedulers from
 * applySchedulers and reports back to the view: loading state during the call, errors to
 * handleError, and on success a move to the set-new-password step with the same email.
 */
package com.albedor.dogryapp.view.activities.resetpass

import com.albedor.dogryapp.network.ResetPassRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class ResetPassPresenter(val view: ResetPassView) : Presenter() {

    private val repository: ResetPassRepository by ResetPassRepository.getter()

    fun sendRequest(email: String) {
        // The subscription is kept in the base presenter's subscriptions.
        subscriptions += repository.resetPass(email)
            .applySchedulers()
            .smartSubscribe(
                success = { view.moveToSetNewPass(email) },
                error = view::handleError,
                loading = view::loading.setter
            )
    }
}
