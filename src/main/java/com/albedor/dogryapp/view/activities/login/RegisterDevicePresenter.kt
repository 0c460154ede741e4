/*
 * Registers the device with the server and reacts to the boolean result. True sends a token update
 * and tells the view to accept the registration. False logs the user out and hides progress.
 * Errors go to the view and also log out and hide progress, with the three handlers chained by the
 * and helper.
 */
package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.network.RegisterRepository
import com.albedor.dogryapp.utills.and
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter
import com.albedor.dogryapp.view.sendTokenUpdate

class RegisterDevicePresenter(val view: RegisterDeviceView) : Presenter() {

    private val registerRepository: RegisterRepository by RegisterRepository.getter()

    fun registerDevice() {
        subscriptions += registerRepository.register()
                .applySchedulers()
                .smartSubscribe(onSuccess = {
                    if (it) {
                        sendTokenUpdate()
                        acceptRegistration()
                    }
                    else denyRegistration()
                },
                        onError = this.view::handleError
                                and { denyRegistration() }
                                and { view.progressVisible = false })
    }

    private fun acceptRegistration() {
        view.acceptRegistration()
    }

    private fun denyRegistration() {
        logout()
        view.progressVisible = false
    }
}
