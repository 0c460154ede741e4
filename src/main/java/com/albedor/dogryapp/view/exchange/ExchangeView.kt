/*
 * Contract the exchange presenter drives: gem count, result, error message, new balances and
 * progress-bar visibility.
 */
package com.albedor.dogryapp.view.exchange

import com.albedor.dogryapp.view.PresenterView

interface ExchangeView : PresenterView {
    fun setUpProgress(gems: Int)
    fun displayResult(points: Int, messageIdName: String?)
    fun showExchangeError(messageIdName: String?)
    fun setNewValuesResult(pointsBalance: Int, gemsBalance: Int)
    var progressBarVisible: Boolean
}
