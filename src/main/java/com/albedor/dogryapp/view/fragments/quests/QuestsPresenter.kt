/*
 * Loads quests from the repository on every resume and swipe refresh, saves their package names to
 * Prefs, and passes the list to the view only when it differs from the last one shown.
 * isListRefreshing is set when a load starts and cleared on success, on error or on pause. While
 * it is set, play clicks are ignored. The swipe-refresh indicator is turned on before each request
 * and turned off in the finally callback.
 */
package com.albedor.dogryapp.view.fragments.quests

import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.utills.and
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class QuestsPresenter(val view: QuestsView) : Presenter() {

    private val repository by HunterRepository.getter()

    private var previousList: List<Quest>? = null // last list handed to the view, used to skip unchanged updates

    private var isListRefreshing: Boolean = false

    override fun onResume() {
        loadQuests()
    }

    override fun onPause() {
        super.onPause()
        isListRefreshing = false
    }

    fun onSwipeRefresh() {
        loadQuests()
    }

    private fun loadQuests() {
        view.swipeRefresh = true
        isListRefreshing = true
        subscriptions += repository.getQuests().applySchedulers().smartSubscribe(onError = {
            isListRefreshing = false
            view.handleError(it)
        }, finally = {
            view.swipeRefresh = false
        }) {
            Prefs.appsToInstall = it.map { quest -> quest.pkg }
            ifChanged(view::showList and ::updateUpTrackingList)(it)
            isListRefreshing = false
        }
    }

    fun onPlayClicked(quest: Quest) {
        if (isListRefreshing) return
        Analytics.logQuestPlayClicked(quest)
        view.goToAppInstall(quest)
    }

    private fun ifChanged(onListChanged: (List<Quest>) -> Unit): (List<Quest>) -> Unit = {
        if (previousList != it) {
            previousList = it
            onListChanged(it)
        }
    }

    internal fun updateUpTrackingList(quests: List<Quest>) {
        Prefs.appsToInstall = quests.map { it.pkg }
    }
}
