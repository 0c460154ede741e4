/*
 * Intro screen that offers login or registration, and shows the unauthorized error in a snackbar
 * when started with the optional flag set. Both buttons go through moveTo, which launches the
 * target activity and then finishes this one.
 */
package com.albedor.dogryapp.view.activities.intro

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity
import com.albedor.dogryapp.view.activities.showHunterNegativeSnack
import com.albedor.dogryapp.view.activities.login.HunterLoginActivityStarter
import com.albedor.dogryapp.view.activities.register.HunterRegisterActivityStarter
import com.marcinmoskala.activitystarter.argExtra

@MakeActivityStarter
class IntroActivity : HunterPresenterBaseActivity("Intro") {

    /**
     * Optional launch argument that defaults to false; onCreate shows the unauthorized error only
     * when it is true.
     */
    @get:Arg(optional = true)
    val unauthorized: Boolean by argExtra(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        if (unauthorized) showHunterNegativeSnack(R.string.unauthorized_error)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.loginButton).setOnClickListener { moveTo { HunterLoginActivityStarter.start(it) } }
        findViewById<TextView>(R.id.registerButton).setOnClickListener { moveTo { HunterRegisterActivityStarter.start(it) } }
    }

    /**
     * Starts the next activity before finishing, so this screen is gone from the back stack once
     * the target has been launched.
     */
    private fun moveTo(starter: (Activity) -> Unit) {
        starter(this)
        finish()
    }
}
