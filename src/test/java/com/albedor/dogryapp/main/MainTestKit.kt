package com.albedor.dogryapp.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.view.activities.login.saveTokenWithOtherData
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.google.android.material.snackbar.Snackbar
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Shared by the main-screen tests: a logged-in seeded user, the main screen, what it started or showed. */
val app get() = RuntimeEnvironment.getApplication()

fun logIn(email: String = "player@mail.example", password: String = "secret1", register: Boolean = false) {
    val login = LoginRepository.get()
    (if (register) login.register(email, password) else login.standardLogin(email, password)).saveTokenWithOtherData().blockingFirst()
    AppPrefs.tutorialPassed = true
}

fun startMain(intent: Intent? = null): HunterActivity = Robolectric.buildActivity(HunterActivity::class.java, intent).setup().get()

fun HunterActivity.single() = supportFragmentManager.findFragmentById(R.id.customFragmentView)

/** The activities started since the last call, oldest first. */
fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

fun alertTitle(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.toString() }

fun AlertDialog.clickPositive() {
    getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Texts of the app's snacks waiting or shown (one queue for the whole app). */
@Suppress("UNCHECKED_CAST")
fun snacks(): List<String> = (Class.forName("com.albedor.dogryapp.view.activities.SnackKt").getDeclaredField("snackbarQueue")
    .apply { isAccessible = true }.get(null) as List<Snackbar>).map { it.view.findViewById<TextView>(R.id.textView)!!.text.toString() }
