/*
 * Loads the user's gem count for an exchange screen and exchanges a chosen number of gems through
 * the exchange repository, reporting balances, the result message or an error to the view. Both
 * requests get applySchedulers, are subscribed with smartSubscribe and are added to the inherited
 * subscriptions.
 */
package com.albedor.dogryapp.view.exchange

import com.albedor.dogryapp.network.ExchangeRepository
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class ExchangePresenter(val view: ExchangeView) : Presenter() {

    private val userRepository by UserRepository.getter()
    private val exchangeRepository by ExchangeRepository.getter()

    /**
     * Reloads the gem count each time the presenter receives onStart.
     */
    override fun onStart() {
        setUp()
    }

    fun setUp() {
        // The progress bar is shown in onRequest and hidden in onFinish; a failure goes to
        // handleErrorAndFinish.
        subscriptions += userRepository.getUser()
            .applySchedulers()
            .smartSubscribe(
                onRequest = {
                    view.progressBarVisible = true
                },
                onSuccess = {
                    view.setUpProgress(it.gems)
                },
                onError = view::handleErrorAndFinish,
                onFinish = {
                    view.progressBarVisible = false
                })
    }

    fun onTransfer(amount: Int) {
        // The success payload is destructured with its first component ignored, and the balances
        // are updated before the result message is shown with the requested amount.
        subscriptions += exchangeRepository.exchangeGems(amount)
            .applySchedulers()
            .smartSubscribe(
                onRequest = {
                    view.progressBarVisible = true
                },
                onSuccess = { (_, pointsBalance, gemsBalance, resultMsg) ->
                    view.setNewValuesResult(pointsBalance, gemsBalance)
                    view.displayResult(amount, resultMsg)
                },
                onError = {
                    view.showExchangeError(
                        when (it) {
                            is ExchangeRepository.ExchangeError -> it.messageIdName
                            else -> {
                                // Errors other than ExchangeError have no message id, so the stack
                                // trace is printed and null is passed on.
                                it.printStackTrace()
                                null
                            }
                        }
                    )
                },
                onFinish = {
                    view.progressBarVisible = false
                })
    }
}
