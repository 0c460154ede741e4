/*
 * Screen callbacks through which the presenter delivers survey settings and the survey URL.
 */
package com.albedor.dogryapp.view.fragments.lucid

import com.albedor.dogryapp.network.model.SurveySettingsResponse

interface LucidView {
    fun setSurveySettings(surveySettings: SurveySettingsResponse)
    fun startSurvey(url: String)
}
