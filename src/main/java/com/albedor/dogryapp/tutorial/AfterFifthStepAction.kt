/*
 * Chains the sixth and seventh tutorial steps when invoked. The sixth step highlights the
 * user-quests view. Its afterAction shows the seventh step on the first tab. That step's
 * afterAction animates the pager to page 2 and hands control to the survey branch or the shop
 * branch, depending on AppPrefs.isSurveyEnabled.
 */
package com.albedor.dogryapp.tutorial

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.views.TabView

/**
 * The three constructor values are passed unchanged to whichever branch follows. pager may be
 * null, in which case the page switch is skipped.
 */
internal class AfterFifthStepAction(
    private val hunterActivity: HunterActivity,
    private val mainView: View,
    private val pager: ViewPager?
) : () -> Unit {
    override fun invoke() {
        TutorialRepository.createNextStep(
            hunterActivity.getString(R.string.tutorial_six_step),
            mainView.findViewById<View>(R.id.userQuestsMainView),
            hunterActivity,
            afterAction = {
                TutorialRepository.createNextStep(
                    hunterActivity.getString(R.string.tutorial_seventh_step),
                    mainView.findViewById<TabView>(R.id.tab1),
                    hunterActivity,
                    afterAction = {
                        pager?.setCurrentItem(2, true)
                        if(AppPrefs.isSurveyEnabled) {
                            // The survey flag is read only when the seventh step's afterAction
                            // runs, not when this action is created.
                            TutorialRepository.goToSurveyBranch(hunterActivity, mainView, pager)
                        } else {
                            TutorialRepository.goToShopBranch(hunterActivity, mainView, pager)
                        }
                    }
                ).show()
            }
        ).show()
    }
}
