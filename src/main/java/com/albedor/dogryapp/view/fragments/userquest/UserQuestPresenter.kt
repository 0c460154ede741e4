/*
 * Loads one user quest on each resume and shows it in the view only when it differs from the last
 * one shown. The view's refresh flag is set to true before each load and reset when the load
 * finishes. A 4xx API error closes the screen, and any other error goes to the view's error
 * handler. Reporting an uninstalled package sends it to the repository and, on success, asks the
 * view to move to the quest list with an error.
 */
package com.albedor.dogryapp.view.fragments.userquest

import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.providers.ApiError
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class UserQuestPresenter(
        val view: UserQuestView,
        private val questId: Int) : Presenter() {

    /**
     * Last quest passed to the view. It is null until the first success, so the first result is
     * always shown.
     */
    private var prevState: UserQuest? = null
    private val hunterRepository by HunterRepository.getter()

    override fun onResume() {
        refresh()
    }

    fun refresh() {
        view.refresh = true
        subscriptions += hunterRepository.getUserQuest(questId)
                .applySchedulers()
                .smartSubscribe(
                        onError = ::handleRefreshListError,
                        finally = { view.refresh = false },
                        onSuccess = ifChanged(view::show)
                )
    }

    // Passes the quest on only when it differs from the last one received
    private fun ifChanged(onChanged: (UserQuest) -> Unit) = { userQuest: UserQuest ->
        if (prevState != userQuest) {
            prevState = userQuest
            onChanged(userQuest)
        }
    }


    private fun handleRefreshListError(error: Throwable) {
        // Any ApiError with a code from 400 to 499, such as 404, finishes the view instead of
        // showing an error.
        if (error is ApiError && error.code in 400..499) {
            view.finish()
        } else {
            view.handleError(error)
        }
    }

    fun onAppNotInstalled(pkg: String) {
        subscriptions += hunterRepository.appUninstalled(pkg)
                .applySchedulers()
                .smartSubscribe(
                        onError = view::handleError,
                        loading = view::refresh.setter,
                        onSuccess = { view.moveToQuestsAndShowError() }
                )
    }
}
