/*
 * Connects the landing screen to the repository: it fetches survey settings and starts a survey,
 * passing each result to the view. Each request's subscription is added to the base Presenter's
 * subscriptions, and a started survey opens its URL and then triggers a fresh settings fetch.
 */
package com.albedor.dogryapp.view.fragments.lucid

import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter

class LucidPresenter(val view: LucidView) : Presenter() {

    private val hunterRepository: HunterRepository by HunterRepository.getter()

    fun fetchSurveySettings() {
        subscriptions += hunterRepository.getSurveySettings()
            .applySchedulers()
            .smartSubscribe { view.setSurveySettings(it) }
    }

    fun startSurvey() {
        subscriptions += hunterRepository.startSurvey()
            .applySchedulers()
            .smartSubscribe {
                view.startSurvey(it.url)
                // Refetches so the screen reflects the survey just started.
                fetchSurveySettings()
            }
    }
}
