/*
 * Loads the history from HunterRepository and feeds it to a HistoryView. On creation it hides the
 * empty-list message and starts a load, and each swipe starts another. Every subscription is added
 * to subscriptions. A result is shown and updates the empty message, and errors go to handleError.
 */
package com.albedor.dogryapp.view.fragments.history

import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.utills.and
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class HistoryPresenter(val view: HistoryView) : Presenter() {

    private val hunterRepository: HunterRepository by HunterRepository.getter()

    override fun onCreate() {
        super.onCreate()
        view.emptyListVisibility = false

        refresh()
    }

    fun onSwipeRefresh() {
        refresh()
    }

    private fun refresh() {
        // onSubscribe receives the swipeRefresh setter, so smartSubscribe controls the spinner.
        // onNext combines show and showCorrectVisibility for the same list.
        subscriptions += hunterRepository
            .getHistory()
            .applySchedulers()
            .smartSubscribe(onNext = view::show.and<List<LevelFinished>>(this::showCorrectVisibility),
                onError = view::handleError, onSubscribe = view::swipeRefresh.setter)
    }

    private fun showCorrectVisibility(list: List<LevelFinished>) {
        // For example, zero entries makes the message visible, and one entry hides it.
        view.emptyListVisibility = list.isEmpty()
    }
}
