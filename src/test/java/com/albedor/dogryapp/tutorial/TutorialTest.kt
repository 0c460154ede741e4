/*
 * Drives the app's tour end to end under Robolectric against the server from ServerTest. A user
 * logs in, HunterActivity shows an AlertDialog offering the tour, and each test accepts or
 * declines it. Accepting runs the steps one at a time: the test finds the GuideView overlay, reads
 * its title and taps it. One step runs on InstallDialogActivity, and the rest run on the main
 * screen until TutorialRepository stops. restart builds the next HunterActivity from the intent
 * the finishing one started. Across the tests, the shared state checked is
 * AppPrefs.tutorialPassed, HunterRepository.override and the ShadowLog contents.
 */
package com.albedor.dogryapp.tutorial

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.view.activities.login.saveTokenWithOtherData
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.dialogs.InstallDialogActivity
import com.albedor.dogryapp.view.fragments.howitworks.HowItWorksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import smartdevelop.ir.eram.showcaseviewlib.GuideView

class TutorialTest : ServerTest() {

    private val email = "player@mail.example"

    private fun logIn() {
        // blockingFirst waits for the first emission, so the saved token and data are in place
        // before any activity is built.
        LoginRepository.get().standardLogin(email, "secret1").saveTokenWithOtherData().blockingFirst()
    }

    /** Waits until the main screen offers the tour; returns the offer. */
    private fun offer(): AlertDialog {
        var dialog: AlertDialog? = null
        // The safe cast keeps waitFor polling while the latest dialog is not an AlertDialog or is
        // not yet showing.
        waitFor { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        // Checking the title makes sure the dialog caught is the tour offer and not some other
        // AlertDialog.
        assertEquals(dialog!!.context.getString(R.string.tutorial_dialog_title), shadowOf(dialog).title.toString())
        return dialog!!
    }

    /** The next started activity of this class (the main screen also starts the usage-access dialog). */
    private fun Activity.started(cls: Class<*>): Intent =
        generateSequence { shadowOf(this).nextStartedActivity }.first { it.component?.className == cls.name }

    /** Taps the overlay of the step shown over this activity; returns the step's title. */
    private fun tapStep(activity: Activity): String {
        val root = activity.window.decorView as ViewGroup
        var guide: GuideView? = null
        // The overlay is looked for only among the decor view's direct children, and waitFor
        // repeats until one is a GuideView.
        waitFor { guide = (0 until root.childCount).map(root::getChildAt).filterIsInstance<GuideView>().firstOrNull(); guide != null }
        // The title is read from the first child of the overlay's first child, so this depends on
        // GuideView's view layout.
        val title = ((guide!!.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString()
        guide!!.performClick()
        return title
    }

    /** First login, yes to the offer, then every step to the end; returns the titles and the main screen. */
    private fun runTour(): Pair<List<String>, HunterActivity> {
        logIn()
        // setup() takes the activity through create, start and resume, and that is what leads it
        // to show the offer.
        val main = Robolectric.buildActivity(HunterActivity::class.java).setup()
        val dialog = offer()
        // Logs are cleared here, so the later analytics check sees only events logged while the
        // tour ran.
        ShadowLog.clear()
        val activity = main.get()
        waitFor { activity.findViewById<TextView>(R.id.labelView) != null }
        // the quests come from the tutorial's data
        assertEquals(activity.getString(R.string.tutorial_up_to_points), activity.findViewById<TextView>(R.id.labelView)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // MutableList calls tapStep three times in order, so the first three titles all come from
        // the main screen.
        val titles = MutableList(3) { tapStep(activity) }
        // The main screen is paused while InstallDialogActivity runs its one step from the intent
        // the main screen started.
        main.pause()
        val install = Robolectric.buildActivity(InstallDialogActivity::class.java, activity.started(InstallDialogActivity::class.java)).setup().get()
        titles += tapStep(install)
        assertTrue(install.isFinishing)
        main.resume()
        // How many steps remain depends on the branch taken (surveys or shop), so the loop runs
        // until the repository reports the tour stopped.
        while (TutorialRepository.isRunning()) titles += tapStep(activity)
        return titles to activity
    }

    /**
     * The finishing screen must have started a new HunterActivity, and that intent is what gets
     * built.
     */
    private fun restart(from: Activity): ActivityController<HunterActivity> {
        assertTrue(from.isFinishing)
        return Robolectric.buildActivity(HunterActivity::class.java, from.started(HunterActivity::class.java)).setup()
    }

    /**
     * Ids are turned into strings in the given order, so the title comparison also checks the step
     * order.
     */
    private fun steps(activity: Activity, vararg ids: Int) = ids.map { activity.getString(it) }

    private val firstSteps = intArrayOf(R.string.tutorial_first_step, R.string.tutorial_second_step, R.string.tutorial_third_step,
        R.string.tutorial_fourth_step, R.string.tutorial_fifth_step, R.string.tutorial_six_step, R.string.tutorial_seventh_step)

    @Test
    fun firstLoginOffersTheTourAndYesRunsItsStepsToARestartWithServerData() {
        val (titles, activity) = runTour()
        // Thirteen titles in total: three on the main screen, one on the install dialog, then nine
        // more on the main screen.
        assertEquals(steps(activity, *firstSteps, R.string.tutorial_hamburger, R.string.tutorial_eigth_step,
            R.string.tutorial_eigth_step_b, R.string.tutorial_nineth_step, R.string.tutorial_nineth_step_b,
            R.string.tutorial_finish_title), titles)
        assertTrue(AppPrefs.tutorialPassed)
        // the only analytics event while it ran: its own end (the Firebase stand-in logs each event)
        assertEquals(listOf("gk_tutorial_complete"), ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
            .filter { it.startsWith("event ") }.map { it.split(' ')[1] })
        val restarted = restart(activity).get()
        waitFor { restarted.findViewById<TextView>(R.id.labelView)?.text?.isNotEmpty() == true }
        assertNull(HunterRepository.override)
        // After the restart the label holds server data, not the tour's text, and the override is
        // cleared.
        assertNotEquals(activity.getString(R.string.tutorial_up_to_points), restarted.findViewById<TextView>(R.id.labelView)!!.text.toString())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withoutSurveysTheTourTakesTheShopBranch() {
        // With surveys off, the tour ends after ten titles: the seven shared steps, then the
        // eighth step, hamburger and finish.
        server.setSurveyEnabled(email, false)
        val (titles, activity) = runTour()
        assertEquals(steps(activity, *firstSteps, R.string.tutorial_eigth_step, R.string.tutorial_hamburger,
            R.string.tutorial_finish_title), titles)
        assertTrue(AppPrefs.tutorialPassed && activity.isFinishing)
    }

    @Test
    fun skipRestartsWithoutTheTourAndHowItWorksReplaysIt() {
        logIn()
        val main = Robolectric.buildActivity(HunterActivity::class.java).setup()
        // The negative button declines. tutorialPassed is set asynchronously, hence the waitFor.
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { AppPrefs.tutorialPassed }
        assertFalse(TutorialRepository.isRunning())
        val restarted = restart(main.get())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Even after declining, the How it works item offers the tour again.
        restarted.get().findViewById<View>(R.id.menuHowItWorksItem)!!.performClick()
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { AppPrefs.tutorialPassed }
    }

    @Test
    fun tourDataAnswersHistoryStartInstallAndAdIdWithoutCrash() {
        // Starts the tour without any UI. The finally block stops it so the repository state does
        // not reach other tests.
        TutorialRepository.startTutorial()
        try {
            val repository = HunterRepository.get()
            assertEquals(emptyList<Any>(), repository.getHistory().blockingFirst())
            // blockingFirst(null) returns null when the stream completes without items, so null
            // means the tour data answers with nothing.
            assertNull(repository.startQuest(repository.getQuests().blockingFirst().first()).blockingFirst(null))
            assertNull(repository.appInstalled("com.example.dragon").blockingFirst(null))
            assertTrue(repository.publishAdvertisingID("aaid").blockingFirst().isSuccessful)
        } finally {
            TutorialRepository.stopTutorial(true)
        }
    }

    @Test
    fun howItWorksShowsThePagesWhenTheTourWasNeverAllowed() {
        logIn()
        // Marking the tour passed before the screen is built means How it works opens
        // HowItWorksFragment, and no tour starts.
        AppPrefs.tutorialPassed = true
        val activity = Robolectric.buildActivity(HunterActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.menuHowItWorksItem)!!.performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is HowItWorksFragment } }
        assertFalse(TutorialRepository.isRunning())
    }
}
