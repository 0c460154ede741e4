/*
 * Tests the survey screen: the landing view with server settings and a start button, the cooldown
 * countdown, and the result view opened by a deep link. A browser activity is registered before
 * each test, so that a web link can be opened. Start opens the server-given URL in a started
 * activity, and the screen then shows the server's cooldown. The deep-link test builds the main
 * screen with a survey link intent and checks the face, texts and styled spans of the result.
 */
package com.albedor.dogryapp.screens

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SurveyTest : ServerTest() {

    /** A browser on the device: the start button is enabled only when web links can be opened. */
    @Before
    fun installBrowser() {
        // addActivityIfNotPresent registers the component, and the VIEW filter on http and https
        // below makes web links resolve to it.
        val browser = ComponentName("com.example.browser", "com.example.browser.Browser")
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }

    @Test
    fun surveyShowsServerSettingsAndStartOpensServerUrl() {
        val activity = openHunter()
        val view = activity.openFromMenu(R.id.menuLucidSurveys)
        val subtitle = view.requireViewById<TextView>(R.id.subtitleText)
        val start = view.requireViewById<Button>(R.id.lucidStartButton)
        // The button text and the subtitle are both filled from the server settings, so the test
        // waits for both together.
        waitFor { start.text.toString() == "Start survey" && subtitle.text.contains("10-50 pts and 5-20 exp") }
        assertTrue(start.isEnabled)

        start.performClick()
        // peek leaves the intent queued, so that the next line can take it and read its data.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("https://survey.example/start?user=1", shadowOf(activity).nextStartedActivity.dataString)
        // The start begins the server's cooldown, fetched again after the start
        waitFor { start.text.startsWith("Next survey in ") }
        assertFalse(start.isEnabled)
        activity.onBackPressed() // leaving the screen stops its countdown
    }

    @Test
    fun cooldownCountsDownThenSettingsAreFetchedAgain() {
        val activity = openHunter()
        // The server's cooldown is set to end in 3 seconds before the screen opens, so the button
        // first shows a countdown and is disabled, then turns back on when the countdown runs out.
        server.endSurveyCooldownIn("player@mail.example", 3)
        val start = activity.openFromMenu(R.id.menuLucidSurveys).requireViewById<Button>(R.id.lucidStartButton)
        waitFor { start.text.toString() == "Next survey in 1S" }
        assertFalse(start.isEnabled)
        waitFor { start.isEnabled }
        assertEquals("Start survey", start.text.toString())
    }

    @Test
    fun surveyLinkShowsResultScreenWithItsValues() {
        val results = listOf(
            listOf("completed&pts=30&exp=12&cooldown=60", R.drawable.ic_smile_face, "Survey completed!",
                "You earned 30 pts and 12 exp. Next survey in 60 min.", listOf("30 pts", "12 exp", "60 min")),
            listOf("failed&pts=0&exp=0&cooldown=15", R.drawable.lucid_sad_face, "Survey not completed",
                "This survey did not count. Try another one in 15 min.", listOf("15 min")))
        for ((query, face, title, subtitle, boldRuns) in results) {
            // Each link's status query carries the result together with its points, experience and
            // cooldown; the main screen built with it opens the survey fragment straight on the
            // result view.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("dogryapp://survey/1?status=$query"))
            val view = openHunter(link).supportFragmentManager.findFragmentById(R.id.customFragmentView)!!.requireView()
            assertEquals(View.GONE, view.requireViewById<View>(R.id.landingScreen).visibility)
            assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.finishScreen).visibility)
            assertEquals(face, shadowOf(view.requireViewById<ImageView>(R.id.faceImage).drawable).createdFromResId)
            assertEquals(title, view.requireViewById<TextView>(R.id.endingTitle).text.toString())
            assertEquals(subtitle, view.requireViewById<TextView>(R.id.endingSubTitle).text.toString())
            // each tagged value is bold and coloured
            val styled = view.requireViewById<TextView>(R.id.endingSubTitle).text as Spanned
            // The text covered by each StyleSpan is read back and must match the tagged values,
            // for example 30 pts, 12 exp and 60 min for the completed link but only 15 min for the
            // failed one.
            assertEquals(boldRuns, styled.getSpans(0, styled.length, StyleSpan::class.java)
                .map { styled.subSequence(styled.getSpanStart(it), styled.getSpanEnd(it)).toString() })
            // The destructured fifth value is typed Any, because the rows mix types, so it is cast
            // to a list to count it.
            assertEquals((boldRuns as List<*>).size, styled.getSpans(0, styled.length, ForegroundColorSpan::class.java).size)

            // Finish returns from the result view to the landing view.
            view.requireViewById<View>(R.id.surveyFinish).performClick()
            assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.landingScreen).visibility)
        }
    }
}
