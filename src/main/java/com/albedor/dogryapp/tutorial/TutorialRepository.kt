/*
 * Runs the guided tutorial as a chain of GuideView overlays and supplies sample quest data while
 * it is active. startTutorial marks the tutorial running and installs a TutorialHunterRepository
 * as HunterRepository.override. Each step is built through createNextStep, and the dismiss
 * callback of each step builds and shows the next one, so the order of steps is the nesting of
 * these callbacks. The shop branch ends on a hamburger overlay and then a finish overlay, whose
 * dismissal calls stopTutorial and restarts HunterActivity. currentStep counts every overlay
 * built, and stopTutorial resets all shared state and removes the override.
 */
package com.albedor.dogryapp.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.App
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.jodatime.now
import com.albedor.dogryapp.model.AppLevelFinished
import com.albedor.dogryapp.model.Level
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.model.QuestStatus
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.utills.globalContext
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.views.TabView

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

/**
 * As a singleton, the step counter, flags and callback are shared by every screen taking part in
 * the tutorial and stay set until stopTutorial resets them.
 */
object TutorialRepository {
    /**
     * Used only as a divisor in MoveToFifthStepDismiss, where 1000 / 500 gives two pager pages to
     * step through.
     */
    private const val SCROLL_SLEEP_TIME: Long = 500
    /**
     * Backed by a cached thread pool, so launched work runs off the UI thread; nothing in this
     * object cancels the scope, so it outlives each tutorial run.
     */
    internal val tutorialScope: CoroutineScope = CoroutineScope(Executors.newCachedThreadPool().asCoroutineDispatcher())
    /**
     * True from startTutorial until stopTutorial; posted pager moves check it so they do nothing
     * once the tutorial has ended.
     */
    private var running: Boolean = false
    fun isRunning(): Boolean = running

    /**
     * Rises each time an overlay is built, not when it is shown. stopTutorial sends it to
     * analytics unless the tutorial was dismissed, then resets it to 0.
     */
    var currentStep: Int = 0
        private set

    /**
     * Set by fourthStep and cleared only by stopTutorial.
     */
    var fourthStepDone: Boolean = false
        private set


    /**
     * Optional callback held across steps; stopTutorial nulls it so that no stale callback
     * survives into the next run.
     */
    var firstQuestItem: (() -> Unit)? = null

    /**
     * Shows the first overlay on the label view with no content text. What follows is decided by
     * FirstStepGuideListener, which receives the same context and view.
     */
    fun initializeFirstStep(context: Context, mainView: View) {
        currentStep++
        GuideView.Builder(context)
            .setTargetView(mainView.findViewById<TextView>(R.id.labelView))
            .setRoundRect(false)
            .setTitle(context.getString(R.string.tutorial_first_step))
            .setContentText(null)
            .setGuideListener(FirstStepGuideListener(context, mainView))
            .setDismissType(DismissType.anywhere).build().show()
    }

    /**
     * Marks the fourth step done before showing an overlay on the install button; dismissing it
     * anywhere finishes the activity.
     */
    fun fourthStep(activity: Activity, installButton: View) {
        fourthStepDone = true
        val title = activity.getString(R.string.tutorial_fourth_step)
        createNextStep(title, installButton, activity) {
            activity.finish()
        }.show()
    }

    /**
     * Builds the overlay but does not show it, so callers must call show(); the step counter rises
     * even if the overlay is never shown. Dismissal anywhere on screen runs afterAction, which is
     * how each step chains to the next.
     */
    internal fun createNextStep(
            title: String,
            targetView: View,
            context: Context,
            description: String? = null,
            targetViewPadding: Int = 0,
            afterAction: () -> Unit
    ): GuideView {
        currentStep++
        val builder = GuideView.Builder(context)
            .setTargetView(targetView)
            .setTitle(title)
            .setTargetViewPadding(targetViewPadding)
        // Both null and an empty string skip the content text, leaving the overlay with a title
        // only.
        if (!description.isNullOrEmpty())
            builder.setContentText(description)
        return builder
            .setGuideListener { afterAction() }
            .setDismissType(DismissType.anywhere).build()
    }

    /**
     * Marks the run as active and builds in-memory sample quests and user quests, which the
     * TutorialHunterRepository serves in place of real data.
     */
    fun startTutorial() {
        Analytics.tutorialBegin()
        running = true
        val questList = listOf(
            Quest(
                1,
                globalContext.resources.getString(R.string.tutorial_vikings_war_of_clans_title),
                globalContext.resources.getString(R.string.tutorial_vikings_war_of_clans_description),
                "file:///android_asset/tutorial_images/vikingsICON.jpg",
                "file:///android_asset/tutorial_images/vikingsBG.jpg",
                null,
                "https://tracking.example/voluum/00000000-0000-0000-0000-000000000000",
                globalContext.resources.getString(R.string.tutorial_up_to_points),
                "com.kongregate.mobile.adventurecommunist.google",
                ""
            ),
            Quest(
                2,
                globalContext.resources.getString(R.string.tutorial_wizards_of_gamekon_title),
                globalContext.resources.getString(R.string.tutorial_wizards_of_gamekon_description),
                "file:///android_asset/tutorial_images/gamekICON.png",
                "file:///android_asset/tutorial_images/gamekBG.png",
                null,
                "https://play.google.com/store/apps/details?id=com.supercell.brawlstars",
                globalContext.resources.getString(R.string.tutorial_up_to_points),
                "Label",
                "com.supercell.brawlstars"
            )
        )

        // Five finished levels dated from now back to four days earlier, one per day, converted to
        // AppLevelFinished that keeps only points, exp and date.
        val levelFinishedList = listOf(
            LevelFinished(
                "https://qph.fs.quoracdn.net/main-qimg-c8781a4bb1f17e330b50cb35f851da05.webp",
                "Misja 5",
                12,
                12,
                now,
                1
            ),
            LevelFinished(
                "https://qph.fs.quoracdn.net/main-qimg-c8781a4bb1f17e330b50cb35f851da05.webp",
                "Misja 4",
                12,
                12,
                now.minusDays(1),
                1
            ),
            LevelFinished(
                "https://qph.fs.quoracdn.net/main-qimg-c8781a4bb1f17e330b50cb35f851da05.webp",
                "Misja 3",
                12,
                12,
                now.minusDays(2),
                1
            ),
            LevelFinished(
                "https://qph.fs.quoracdn.net/main-qimg-c8781a4bb1f17e330b50cb35f851da05.webp",
                "Misja 2",
                12,
                12,
                now.minusDays(3),
                1
            ),
            LevelFinished(
                "https://qph.fs.quoracdn.net/main-qimg-c8781a4bb1f17e330b50cb35f851da05.webp",
                "Misja 1",
                12,
                12,
                now.minusDays(4),
                1
            )
        ).map { AppLevelFinished(it.points, it.exp, it.date) }

        // Four active user quests. Each one sums over the same finished-level list, so all four
        // have equal point and exp totals. The G2A entry has no Level, while the others carry one
        // dated a day from now.
        val userQuestList = listOf(
            UserQuest(
                5,
                "test2",
                "Wizards of Gamekon",
                QuestStatus.Active,
                "Description",
                "",
                "file:///android_asset/tutorial_images/gamekICON.png",
                null,
                "Dużo",
                "Też dużo",
                Level("time", 20, 50, 60, null, "AAAAA", null, DateTime.now().plusDays(1)),
                now.minusDays(1),
                levelFinishedList.sumBy { it.points },
                levelFinishedList.sumBy { it.exp },
                levelFinishedList,
                null
            ),
            UserQuest(
                6,
                "test3",
                "Lords Mobile",
                QuestStatus.Active,
                "Description",
                "",
                "file:///android_asset/tutorial_images/lordsICON.png",
                null,
                "Dużo",
                "Też dużo",
                Level("time", 10, 30, 30, null, "AAAAA", null, DateTime.now().plusDays(1)),
                now.minusDays(1),
                levelFinishedList.sumBy { it.points },
                levelFinishedList.sumBy { it.exp },
                levelFinishedList,
                null
            ),
            UserQuest(
                7,
                "test4",
                "G2A",
                QuestStatus.Active,
                "Description",
                "",
                "file:///android_asset/tutorial_images/g2aICON.png",
                null,
                "Dużo",
                "Też dużo",
                null,
                now.minusDays(1),
                levelFinishedList.sumBy { it.points },
                levelFinishedList.sumBy { it.exp },
                levelFinishedList,
                null
            ),
            UserQuest(
                8,
                "test6",
                "Vikings: War of Clans",
                QuestStatus.Active,
                "Description",
                "",
                "file:///android_asset/tutorial_images/vikingsICON.jpg",
                null,
                "Dużo",
                "Też dużo",
                Level("goal", 100, 12, null, null, "AAAAA", App.getInstance().getString(R.string.tutorial_fifth_step_reach_palace), DateTime.now().plusDays(1)),
                now.minusDays(1),
                levelFinishedList.sumBy { it.points },
                levelFinishedList.sumBy { it.exp },
                levelFinishedList,
                null
            )
        )

        // The override stays in effect until stopTutorial sets it back to null.
        HunterRepository.override = TutorialHunterRepository(questList, userQuestList)
    }

    /**
     * isFromDismiss skips only the completion analytics. Every other reset runs either way, so the
     * tutorial is recorded as passed even when it was dismissed.
     */
    fun stopTutorial(isFromDismiss: Boolean = false) {
        if (!isFromDismiss)
            Analytics.tutorialCompleted(currentStep)
        AppPrefs.tutorialPassed = true
        running = false
        firstQuestItem = null
        fourthStepDone = false
        // Reset only after the analytics call above, which needs the count of overlays built in
        // this run.
        currentStep = 0
        // The override is cleared before forceRecreation, so the recreation runs with no tutorial
        // repository installed.
        HunterRepository.override = null
        HunterRepository.forceRecreation()
    }

    /**
     * Points at the second tab with 30 of padding around it; what happens on dismissal is left to
     * AfterFifthStepAction.
     */
    fun moveToFifthStep(hunterActivity: HunterActivity, mainView: View, pager: ViewPager?) {
        val title = hunterActivity.getString(R.string.tutorial_fifth_step)
        createNextStep(
            title,
            mainView.findViewById<TabView>(R.id.tab2),
            hunterActivity,
            targetViewPadding = 30,
            afterAction = AfterFifthStepAction(hunterActivity, mainView, pager)
        ).show()
    }

    /**
     * Points at the third tab. Dismissal runs GoToShopBranchDismiss, which leads through the
     * hamburger overlay to the finish overlay.
     */
    internal fun goToShopBranch(hunterActivity: HunterActivity, mainView: View, pager: ViewPager?) {
        val title = hunterActivity.getString(R.string.tutorial_eigth_step)
        createNextStep(
            title,
            mainView.findViewById<TabView>(R.id.tab3),
            hunterActivity,
            afterAction = GoToShopBranchDismiss(hunterActivity, mainView, pager)
        ).show()
    }

    /**
     * Moves the pager forward page by page, then opens the shop-branch overlay.
     */
    class MoveToFifthStepDismiss(
        val hunterActivity: HunterActivity,
        val mainView: View,
        val pager: ViewPager?
    ) : () -> Unit {
        override fun invoke() {
            // With SCROLL_SLEEP_TIME at 500 the range is 1..2, so the pager is asked for page 1
            // and then page 2 with smooth scrolling. The Long index is converted to Int for
            // setCurrentItem.
            for (page in 1..(1000 / SCROLL_SLEEP_TIME))
                hunterActivity.runOnUiThread {
                    // Checked when the posted block runs, not when it is posted, so a tutorial
                    // stopped in between leaves the pager alone.
                    if (!isRunning()) return@runOnUiThread
                    pager?.setCurrentItem(page.toInt(), true)
                }
            // Called right after posting the moves, without waiting for them, and whether or not
            // the tutorial is still running.
            goToShopBranch(hunterActivity, mainView, pager)
        }
    }

    /**
     * Holds the activity, view and pager so that GoToShopBranchHamburger can read all three
     * through its single field.
     */
    class GoToShopBranchDismiss(
        val hunterActivity: HunterActivity,
        val mainView: View,
        val pager: ViewPager?
    ) : () -> Unit {
        override fun invoke() {
            // Builds a new hamburger step each time this is invoked.
            GoToShopBranchHamburger(this).invoke()
        }


    }


    /**
     * Note the argument order: GoToSurveyBranchAction takes mainView before hunterActivity.
     */
    internal fun goToSurveyBranch(
        hunterActivity: HunterActivity,
        mainView: View,
        pager: ViewPager?
    ) {
        // Uses the same hamburger title as the shop branch, but dismissal hands off to
        // GoToSurveyBranchAction instead of the finish overlay.
        val title = hunterActivity.getString(R.string.tutorial_hamburger)
        createNextStep(
            title,
            mainView.findViewById<ImageView>(R.id.hamburger),
            hunterActivity,
            afterAction = GoToSurveyBranchAction(mainView, hunterActivity, pager)
        ).show()
    }

    internal fun surveyShopStep(hunterActivity: HunterActivity, mainView: View, pager: ViewPager?) {
        // The top-level surveyShopStep (SurveyShopStep.kt) runs on a tutorialScope worker
        // thread, not the UI thread.
        tutorialScope.launch {
            // Fully qualified so the call reaches the top-level function and not this member of
            // the same name, which would only launch itself again.
            com.albedor.dogryapp.tutorial.surveyShopStep(hunterActivity, mainView, pager)
        }
    }

    /**
     * Chains two overlays: the hamburger, then the finish overlay on the user-quests view, whose
     * dismissal ends the tutorial.
     */
    class GoToShopBranchHamburger(val shopBranch: GoToShopBranchDismiss) : () -> Unit {
        override fun invoke() {
            createNextStep(
                shopBranch.hunterActivity.getString(R.string.tutorial_hamburger),
                shopBranch.mainView.findViewById<ImageView>(R.id.hamburger),
                shopBranch.hunterActivity
            ) {
                // Returns the pager to the first page before the finish overlay targets the
                // user-quests view.
                shopBranch.pager?.setCurrentItem(0, true)
                // The only overlay in this chain given a description, passed as the fourth
                // argument.
                createNextStep(
                    shopBranch.hunterActivity.getString(R.string.tutorial_finish_title),
                    shopBranch.mainView.findViewById<View>(R.id.userQuestsMainView),
                    shopBranch.hunterActivity,
                    shopBranch.hunterActivity.getString(R.string.tutorial_finish_desc)
                ) {
                    // Stopping first means the restarted HunterActivity starts with the override
                    // removed and the tutorial marked as passed.
                    stopTutorial()
                    // Clears the activity stack of the task and starts a fresh HunterActivity; the
                    // zero transition resources below suppress the switch animation.
                    shopBranch.hunterActivity.finishAffinity()
                    shopBranch.hunterActivity.startActivity(
                        Intent(
                            shopBranch.hunterActivity,
                            HunterActivity::class.java
                        )
                    )
                    shopBranch.hunterActivity.overridePendingTransition(0, 0)


                }.show()
            }.show()

        }
    }

}
