/*
 * Clicks through the survey branch of the tutorial: it clicks the hamburger icon, spotlights the
 * survey menu entry, then opens the survey screen, scrolls it to the bottom and spotlights its
 * start button, and finally clicks the hamburger again and hands over to
 * TutorialRepository.surveyShopStep. Each step is started from the lambda passed to the previous
 * step, so the steps appear strictly one after another.
 */
package com.albedor.dogryapp.tutorial

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.scrollToBottom
import com.albedor.dogryapp.view.activities.main.HunterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoToSurveyBranchAction(
    private val mainView: View,
    private val hunterActivity: HunterActivity,
    private val pager: ViewPager?
) : () -> Unit {
    override fun invoke() {
        // The click happens first, so the spotlight below targets menuLucidSurveys only after the
        // hamburger has been clicked.
        mainView.findViewById<ImageView>(R.id.hamburger).performClick()
        TutorialRepository.tutorialScope.launch {
            // The delay suspends for 500 ms without blocking, and withContext(Dispatchers.Main)
            // then moves the view work onto the UI thread.
            delay(500)
            withContext(Dispatchers.Main) {
                TutorialRepository.createNextStep(
                    hunterActivity.getString(R.string.tutorial_eigth_step),
                    mainView.findViewById<TextView>(R.id.menuLucidSurveys),
                    hunterActivity
                ) {
                    mainView.findViewById<TextView>(R.id.menuLucidSurveys).performClick()
                    TutorialRepository.tutorialScope.launch {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            // post defers the scroll until queued UI work has run, and ?. skips it
                            // when lucidContainer is not found.
                            mainView.findViewById<ScrollView>(R.id.lucidContainer)?.post {
                                mainView.findViewById<ScrollView>(R.id.lucidContainer)
                                    ?.scrollToBottom()
                            }
                        }
                        // A second 500 ms pause puts the start-button spotlight about 1 s after
                        // the menu entry's click, and the scroll about 0.5 s after it.
                        delay(500)
                        withContext(Dispatchers.Main) {
                            TutorialRepository.createNextStep(
                                hunterActivity.getString(R.string.tutorial_eigth_step_b),
                                mainView.findViewById<Button>(R.id.lucidStartButton),
                                hunterActivity
                            ) {
                                // The final step passes the same activity, view and pager on to
                                // surveyShopStep.
                                mainView.findViewById<ImageView>(R.id.hamburger).performClick()
                                TutorialRepository.surveyShopStep(
                                    hunterActivity,
                                    mainView,
                                    pager
                                )
                            }.show()
                        }
                    }
                }.show()
            }
        }
    }
}
