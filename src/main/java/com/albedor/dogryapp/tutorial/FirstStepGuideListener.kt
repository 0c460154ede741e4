/*
 * Continues the tutorial once the first showcase is dismissed. The second step highlights the
 * video view with a description. Its afterAction shows the third step on the action button and
 * passes PlayFirstQuestAction as that step's afterAction.
 */
package com.albedor.dogryapp.tutorial

import android.content.Context
import android.view.View
import android.widget.TextView
import com.albedor.dogryapp.R
import com.marcinmoskala.videoplayview.VideoPlayView
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

internal class FirstStepGuideListener(private val context: Context, private val mainView: View):
    GuideListener {

    /**
     * The dismissed view argument is ignored. Each target is looked up in mainView, so it must be
     * in that hierarchy when the guide closes.
     */
    override fun onDismiss(view: View?) {
        TutorialRepository.createNextStep(
            context.getString(R.string.tutorial_second_step),
            mainView.findViewById<VideoPlayView>(R.id.videoView),
            context,
            context.getString(R.string.tutorial_second_step_desc),
            afterAction = {
                TutorialRepository.createNextStep(
                    context.getString(R.string.tutorial_third_step),
                    mainView.findViewById<TextView>(R.id.actionButton),
                    context,
                    afterAction = PlayFirstQuestAction
                ).show()
            }
        ).show()
    }
}
