/*
 * Runs a two-part tutorial step for the shop after a half-second pause. On the main thread it
 * first shows a step anchored on the shop menu item. That step's action clicks the item, waits
 * another half second, then shows a second step anchored on the shop's tutorial view. The second
 * step's action hands over to FinishStepAction.
 */
package com.albedor.dogryapp.tutorial

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.activities.main.HunterActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun surveyShopStep(hunterActivity: HunterActivity, mainView: View, pager: ViewPager?) {
    coroutineScope {
        delay(500)
        withContext(Dispatchers.Main) {
            TutorialRepository.createNextStep(
                hunterActivity.getString(R.string.tutorial_nineth_step),
                mainView.findViewById<TextView>(R.id.menuShopItem),
                hunterActivity,
                hunterActivity.getString(R.string.tutorial_nineth_step_desc)
            ) {
                // Open the shop, then point at its contents once it has appeared
                mainView.findViewById<TextView>(R.id.menuShopItem).performClick()
                // The delayed second step is launched in TutorialRepository.tutorialScope, so it
                // belongs to that scope rather than to this function's coroutineScope.
                TutorialRepository.tutorialScope.launch {
                    delay(500)
                    withContext(Dispatchers.Main) {
                        // This step uses the _b title but the same description string as the first
                        // step.
                        TutorialRepository.createNextStep(
                            hunterActivity.getString(R.string.tutorial_nineth_step_b),
                            mainView.findViewById<View>(R.id.shopTutorialView),
                            hunterActivity,
                            hunterActivity.getString(R.string.tutorial_nineth_step_desc)
                        ) {
                            // The pager may be null and is passed through unchanged.
                            FinishStepAction(
                                hunterActivity, mainView, pager
                            ).invoke()
                        }.show()
                    }
                }
            }.show()
        }
    }
}
