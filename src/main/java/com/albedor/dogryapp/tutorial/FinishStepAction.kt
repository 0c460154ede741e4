/*
 * Closes the tutorial. It scrolls the pager back to page 0, then waits 500 ms on
 * TutorialRepository's coroutine scope. It then shows a final step over the user-quests view, with
 * a title and description. That step's afterAction stops the tutorial and restarts HunterActivity
 * from a fresh task.
 */
package com.albedor.dogryapp.tutorial

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.activities.main.HunterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FinishStepAction(
    private val hunterActivity: HunterActivity,
    private val mainView: View,
    private val pager: ViewPager?
) : () -> Unit {
    override fun invoke() {
        pager?.setCurrentItem(0, true)
        TutorialRepository.tutorialScope.launch {
            delay(500)
            // Building and showing the step touches views, so it has to run on the main thread
            // whatever dispatcher tutorialScope uses.
            withContext(Dispatchers.Main) {
                // finishAffinity closes every activity in this task before the new HunterActivity
                // starts. overridePendingTransition(0, 0) removes the animation between them, so
                // the restart shows no transition.
                TutorialRepository.createNextStep(
                    hunterActivity.getString(R.string.tutorial_finish_title),
                    mainView.findViewById<View>(R.id.userQuestsMainView),
                    hunterActivity,
                    hunterActivity.getString(R.string.tutorial_finish_desc),
                    afterAction = {
                        TutorialRepository.stopTutorial()
                        hunterActivity.finishAffinity()
                        hunterActivity.startActivity(Intent(hunterActivity, HunterActivity::class.java))
                        hunterActivity.overridePendingTransition(0, 0)
                    }
                ).show()
            }
        }
    }
}
