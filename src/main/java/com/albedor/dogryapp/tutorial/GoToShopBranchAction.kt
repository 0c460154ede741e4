/*
 * A callable tutorial step that spotlights the shop tutorial view with the ninth-step title and
 * description, then shows it, registering GoToShopBranchNext as the step's after-action.
 */
package com.albedor.dogryapp.tutorial

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.activities.main.HunterActivity

class GoToShopBranchAction(
    internal val hunterActivity: HunterActivity,
    internal val mainView: View,
    internal val pager: ViewPager?
) : () -> Unit {
    override fun invoke() {
        TutorialRepository.createNextStep(
            hunterActivity.getString(R.string.tutorial_nineth_step),
            mainView.findViewById(R.id.shopTutorialView),
            hunterActivity,
            hunterActivity.getString(R.string.tutorial_nineth_step_desc),
            afterAction = GoToShopBranchNext(this)
        ).show()
    }
}
