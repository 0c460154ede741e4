/*
 * Replaces the points, experience and cooldown placeholders in a text view's unformatted text with
 * the values from the survey settings. The fragment posts one for each landing text view whenever
 * settings arrive.
 */
package com.albedor.dogryapp.view.fragments.lucid

import com.albedor.dogryapp.network.model.SurveySettingsResponse
import com.albedor.dogryapp.view.views.TagTextView

internal class SurveyTextUpdater(private val textView: TagTextView, private val surveySettings: SurveySettingsResponse) : Runnable {
    override fun run() {
        // Null text stays null through each safe-call replacement and is written back unchanged.
        var text = textView.unformattedText
        text = text?.replace("{ptsMin}", surveySettings.ptsMin.toString())
        text = text?.replace("{ptsMax}", surveySettings.ptsMax.toString())
        text = text?.replace("{expMax}", surveySettings.expMax.toString())
        text = text?.replace("{expMin}", surveySettings.expMin.toString())
        text = text?.replace("{cooldownTime}", surveySettings.cooldownTime.toString())
        textView.unformattedText = text
    }
}
