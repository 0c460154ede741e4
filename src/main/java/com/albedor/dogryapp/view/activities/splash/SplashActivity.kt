package com.albedor.dogryapp.view.activities.splash

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.albedor.dogryapp.App
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.policy.ui.StartupPermissionPopup
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.intro.IntroActivityStarter
import com.albedor.dogryapp.view.activities.main.HunterActivityStarter

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Kept on the app instance so the launching intent outlives this activity, which always
        // finishes in loadApp.
        App.instance.launchIntent = this.intent
    }

    override fun onResume() {
        super.onResume()
        // A zero date shows the permission popup, and loading then runs only from the popup's
        // callback. Otherwise the app loads at once. A popup already shown stays the only one.
        if (AppPrefs.startupPermissionDate == 0L) {
            if (supportFragmentManager.findFragmentByTag("Permission dialog") != null) return
            StartupPermissionPopup.Creator()
                .createFragmentDialog {
                    loadApp()
                }
                .show(
                    supportFragmentManager,
                    "Permission dialog"
                )
        } else {
            loadApp()
        }
    }

    private fun loadApp() {
        when {
            CommonPrefs.token != null -> HunterActivityStarter.start(this)
            else -> IntroActivityStarter.start(this)
        }
        // Finishing keeps the splash screen out of the back stack.
        finish()
    }
}
