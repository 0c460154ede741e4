package com.albedor.dogryapp.view.activities.login

import android.view.View
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.view.showTextPrompt

/**
 * Opens a prompt filled with the current base URL and hands the accepted text to
 * SaveBaseUrlAction.
 */
internal class BaseUrlButtonClickListener(private val activity: HunterLoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showTextPrompt(
                title = "Set base URL",
                initial = AppPrefs.baseUrl,
                onAccept = SaveBaseUrlAction
        )
    }
}
