/*
 * Loads the user's quests from HunterRepository, pushes them to UserQuestsView and tracks whether
 * a load is in flight. refresh runs on each onResume and whenever the fragment requests it. A
 * successful list is shown and stored in lastUserQuests. Outside a running tutorial, the packages
 * of Active quests are written to Prefs.interestingAppsInstalled.
 */
package com.albedor.dogryapp.view.fragments.userquests

import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.model.QuestStatus
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.and
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class UserQuestsPresenter(val view: UserQuestsView) : Presenter() {

    private val hunterRepository: HunterRepository by HunterRepository.getter()

    /**
     * While true, onGameClicked ignores taps; each callback of refresh resets it.
     */
    private var isLoading = false

    private var lastUserQuests: List<UserQuest>? = null

    override fun onResume() {
        refresh()
    }

    fun refresh() {
        isLoading = true
        view.pullRefresh = true

        // The subscription joins subscriptions, so the base Presenter owns its lifetime.
        subscriptions += hunterRepository.getUserQuests().applySchedulers().smartSubscribe(onSuccess = {
            if (!TutorialRepository.isRunning()) {
                Prefs.interestingAppsInstalled = it.filter { it.status == QuestStatus.Active }.map { it.pkg }
            }
            (view::show and this::updateUpTrackingList and this::saveUserQuests)(it)
            isLoading = false
        }, onComplete = {
            view.pullRefresh = false
            isLoading = false
        }, onError = {
            view.handleError(it)
            isLoading = false
        })
    }

    fun onGameClicked(userQuest: UserQuest) {
        if (isLoading) {
            return
        }
        view.showOfferDetails(userQuest)
    }

    private fun updateUpTrackingList(quests: List<UserQuest>) {
        if (TutorialRepository.isRunning()) {
            return
        }
        // With three quests of which two are Active, this stores those two pkg values in list
        // order.
        Prefs.interestingAppsInstalled = quests.filter { it.status == QuestStatus.Active }.map { it.pkg }
    }

    private fun saveUserQuests(newUserQuests: List<UserQuest>) {
        lastUserQuests = newUserQuests
    }

}
