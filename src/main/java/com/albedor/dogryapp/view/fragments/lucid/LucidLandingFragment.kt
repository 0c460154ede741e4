/*
 * Shows the survey landing screen: the presenter fetches survey settings, and setSurveySettings
 * fills the texts, enables the start button or runs a per-second CountdownTask on the fragment's
 * Timer. When the host activity holds a deep link, the landing layout is hidden and a finish
 * screen shows the result read from the link's query parameters. Pressing the finish button clears
 * that link, refetches the settings and switches back to the landing layout. Settings are
 * refetched on view creation, on becoming visible and after a survey starts, so each response
 * cancels and replaces any running countdown.
 */
package com.albedor.dogryapp.view.fragments.lucid

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.albedor.dogryapp.App
import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.model.SurveySettingsResponse
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.albedor.dogryapp.view.views.TagTextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.user.sdk.events.ScreenName
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import org.joda.time.format.PeriodFormatterBuilder

@ScreenName(name = LucidLandingFragment.SCREEN_NAME)
class LucidLandingFragment : HunterBaseFragment(SCREEN_NAME, R.layout.lucid_landing), LucidView {

    /**
     * The presenter property below reads this delegate's value.
     */
    private val presenterDelegate = presenter { LucidPresenter(this) }
    /**
     * A cancelled Timer cannot schedule new tasks, so onViewCreated cancels and replaces this one,
     * as onDestroyView cancels it.
     */
    private var timer = Timer()
    /**
     * Internal so CountdownTask can cancel itself through the fragment when time runs out.
     */
    internal var timerTask: TimerTask? = null

    override fun onViewCreated(root:View, state: Bundle?) {
        super.onViewCreated(root, state)
        // A fresh Timer for each view; the one made with the fragment is ended first.
        timer.cancel()
        timer = Timer()
        // The answer arrives later through setSurveySettings.
        presenter.fetchSurveySettings()

        root.findViewById<Button>(R.id.lucidStartButton).setOnClickListener {
            presenter.startSurvey()
        }

        // Clearing the deep link before checkDeepLinkStatus makes it show the landing layout
        // again.
        root.findViewById<Button>(R.id.surveyFinish).setOnClickListener {
            presenter.fetchSurveySettings()
            (activity as HunterActivity).deepLinkUrl = null
            checkDeepLinkStatus()
        }
    }

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)
        // Runs after the view exists, so the layouts it toggles can be found.
        checkDeepLinkStatus()
    }

    private fun checkDeepLinkStatus() {
        val deepLinkUrl = (activity as HunterActivity).deepLinkUrl
        // A null or empty link means no survey result to show.
        if (deepLinkUrl.isNullOrEmpty()) {
            view?.findViewById<ConstraintLayout>(R.id.landingScreen)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.finishScreen)?.visibility = View.GONE
        } else {
            Log.d(LucidLandingFragment::class.simpleName, "deepLink: $deepLinkUrl")
            view?.findViewById<ConstraintLayout>(R.id.landingScreen)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.finishScreen)?.visibility = View.VISIBLE
            val uri = Uri.parse(deepLinkUrl)
            // A missing or non-numeric parameter becomes 0, for example "exp=abc" gives 0.
            val expValue = uri.getQueryParameter("exp")?.toIntOrNull() ?: 0
            val cooldownTimeValue: Int = uri.getQueryParameter("cooldown")?.toIntOrNull() ?: 0
            val ptsValue = uri.getQueryParameter("pts")?.toIntOrNull() ?: 0
            // Only the exact value "completed" counts as success, and any other status or no
            // status shows the failure screen.
            val completed = uri.getQueryParameter("status") == "completed"
            finishSurvey(completed, expValue, ptsValue, cooldownTimeValue)
        }
    }


    /**
     * May arrive after the view is gone; then view is null and nothing is updated.
     */
    override fun setSurveySettings(surveySettings: SurveySettingsResponse) {
        with(view) {
            if (this != null) {
                setSurvey(findViewById<TagTextView>(R.id.lucidLandingTitle), surveySettings)
                setSurvey(findViewById<TagTextView>(R.id.subtitleText), surveySettings)
                setSurvey(findViewById<TagTextView>(R.id.firstItemText), surveySettings)
                setSurvey(findViewById<TagTextView>(R.id.secondItemText), surveySettings)
                setSurvey(findViewById<TagTextView>(R.id.thirdItemText), surveySettings)
                setSurvey(findViewById<TagTextView>(R.id.fourthItemText), surveySettings)

                // Cancels a countdown that may already be running.
                timerTask?.cancel()
                timerTask = null

                // A survey that cannot start yet gets a countdown whose first run comes at once,
                // then every 1000 ms.
                if (!surveySettings.canStart) {
                    val sysTime = System.currentTimeMillis()
                    val formatter = PeriodFormatterBuilder()
                        .appendHours()
                        .appendSuffix("H ")
                        .appendMinutes()
                        .appendSuffix("M ")
                        .appendSeconds()
                        .appendSuffix("S")
                        .toFormatter()
                    timerTask = CountdownTask(sysTime, formatter, this, this@LucidLandingFragment, surveySettings)
                    timer.scheduleAtFixedRate(timerTask, 0, TimeUnit.SECONDS.toMillis(1))
                } else {
                    val lucidStartButton = findViewById<Button>(R.id.lucidStartButton)
                    // When the survey can start, the fixed label replaces any countdown text.
                    lucidStartButton.text = resources.getString(R.string.lucid_start_button_label)
                }

                // This intent is only used to test whether the device has an app for a web
                // address; it is never started.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://games.example")
                )

                val couldHandleUrl = intent.resolveActivity(App.getInstance().packageManager) != null

                // The button is enabled only when the server allows a start and such an app
                // exists, since the survey opens as a web URL.
                findViewById<Button>(R.id.lucidStartButton).isEnabled =
                    surveySettings.canStart && couldHandleUrl
            }
        }
    }

    /**
     * Called by the presenter with the URL returned when a survey is started.
     */
    override fun startSurvey(url: String) {
        try {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // A failure such as no app for the URL is recorded instead of crashing the screen.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Fills the finish screen with a happy or sad image and matching title and subtitle, with the
     * numbers from the deep link.
     */
    private fun finishSurvey(
        completed: Boolean,
        exp: Int,
        pts: Int,
        cooldownTime: Int
    ) {
        val photo: Int
        val title: Int
        val subtitle: Int
        if (completed) {
            photo = R.drawable.ic_smile_face
            title = R.string.lucid_success_title
            subtitle = R.string.lucid_success_subtitle
        } else {
            photo = R.drawable.lucid_sad_face
            title = R.string.lucid_failed_title
            subtitle = R.string.lucid_failed_subtitle
        }
        view?.findViewById<ImageView>(R.id.faceImage)?.setImageResource(photo)
        view?.findViewById<TagTextView>(R.id.endingTitle)?.let {
            it.text =  replaceText(it, exp, pts, cooldownTime, title, )
        }
        view?.findViewById<TagTextView>(R.id.endingSubTitle)?.let {
            it.text = replaceText(it, exp, pts, cooldownTime, subtitle, )
        }
    }

    /**
     * Fills the resource's placeholders, for example pts 50 turns "{pts}" into "50"; placeholders
     * not in the text are left alone.
     */
    private fun replaceText(
        textView: TagTextView,
        exp: Int,
        pts: Int,
        cooldownTime: Int,
        resource: Int
    ): String {
        val textBlock = resources.getString(resource)
        return textBlock
            .replace("{pts}", pts.toString())
            .replace("{exp}", exp.toString())
            .replace("{cooldownTime}", cooldownTime.toString())
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any countdown so it no longer touches the destroyed view; purge then drops
        // cancelled tasks from the queue.
        timer.cancel()
        timer.purge()
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // Refetching each time the fragment becomes visible keeps the countdown and button state
        // current.
        if (visible) {
            presenter.fetchSurveySettings()
        }
    }

    private fun setSurvey(textView: TagTextView, surveySettings: SurveySettingsResponse) {
        // Posting runs the substitution on the text view's UI thread.
        textView.post(SurveyTextUpdater(textView, surveySettings))
    }

    internal val presenter: LucidPresenter
        get() = presenterDelegate.value

    companion object {
        const val SURVEY_URL = "survey/1"
        /**
         * Used by the ScreenName annotation and passed to the base fragment.
         */
        const val SCREEN_NAME = "LucidLanding"
    }
}
