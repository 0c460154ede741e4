/*
 * Runs once a second on a Timer thread and shows the time left before a survey can start on the
 * start button. When the countdown reaches zero it cancels itself through the fragment and asks
 * the presenter for fresh settings.
 */
package com.albedor.dogryapp.view.fragments.lucid

import android.view.View
import android.widget.Button
import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.model.SurveySettingsResponse
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import org.joda.time.Period
import org.joda.time.format.PeriodFormatter

internal class CountdownTask(
    private val startSystemTime: Long,
    private val timerTextFormatter: PeriodFormatter,
    private val view: View,
    private val fragment: LucidLandingFragment,
    private val surveySettings: SurveySettingsResponse
) : TimerTask() {
    override fun run() {
        val currentTime = System.currentTimeMillis()
        // Whole seconds since the settings arrived, rounded down.
        val elapsedInSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime - startSystemTime)
        // For example, secondsTillStart 3725 with 0 elapsed gives 3725 seconds left, which the
        // fragment's formatter prints as "1H 2M 5S".
        val left = surveySettings.secondsTillStart - elapsedInSeconds
        if (left <= 0) {
            fragment.timerTask?.cancel()
            // The settings that come back replace the countdown or enable the button.
            fragment.presenter.fetchSurveySettings()
        } else {
            var text = fragment.resources.getString(R.string.lucid_counter_text)
            val period = Period(TimeUnit.SECONDS.toMillis(left))
            val time = timerTextFormatter.print(period)

            text = text.replace("{counter}", time)
            // run() is on the Timer thread, so the text change is posted to the button's UI
            // thread.
            view.findViewById<Button>(R.id.lucidStartButton).post {
                view.findViewById<Button>(R.id.lucidStartButton).text = text
            }

        }
    }
}
