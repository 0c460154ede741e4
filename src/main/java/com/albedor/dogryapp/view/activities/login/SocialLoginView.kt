package com.albedor.dogryapp.view.activities.login

import android.app.Activity

import com.albedor.dogryapp.view.PresenterView

/**
 * Widok obsługujący event'y dotyczące kliknięć przycisków Social login
 */
interface SocialLoginView : PresenterView {

    /**
     * Nullable; when null, the presenter creates no login controllers.
     */
    val activity:Activity?

    var facebookClicked:()->Unit

    var googleClicked:()->Unit

    var vkClicked:()->Unit

    var progressVisible:Boolean

    fun goNext()
}
