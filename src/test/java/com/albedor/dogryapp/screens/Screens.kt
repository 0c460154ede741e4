package com.albedor.dogryapp.screens

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.view.activities.login.saveTokenWithOtherData
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.google.android.material.snackbar.Snackbar
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Logs the seeded user in through the server, as the login screen does, and opens the main screen;
 * the activities it starts by itself (the usage access dialog) are dropped.
 */
fun openHunter(intent: Intent? = null): HunterActivity {
    LoginRepository.get().standardLogin("player@mail.example", "secret1").saveTokenWithOtherData().blockingFirst()
    AppPrefs.tutorialPassed = true
    val activity = Robolectric.buildActivity(HunterActivity::class.java, intent).setup().get()
    while (shadowOf(activity).nextStartedActivity != null) continue
    return activity
}

/** A WebView's GET request for this URL: of the page itself (its main frame), or of a part of it. */
fun webRequest(url: String, mainFrame: Boolean = true): WebResourceRequest = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The error a WebView reports with this code and description. */
fun webError(code: Int, description: String): WebResourceError = object : WebResourceError() {
    override fun getErrorCode() = code
    override fun getDescription(): CharSequence = description
}

/** Taps a drawer item; returns the view of the fragment it shows in place of the pager. */
fun HunterActivity.openFromMenu(itemId: Int): View {
    requireViewById<View>(itemId).performClick()
    supportFragmentManager.executePendingTransactions()
    return supportFragmentManager.findFragmentById(R.id.customFragmentView)!!.requireView()
}

/** The newest snack's text: the app queues its snacks in one list and shows them in turn. */
@Suppress("UNCHECKED_CAST")
fun lastSnack(): String? = (Class.forName("com.albedor.dogryapp.view.activities.SnackKt").getDeclaredField("snackbarQueue")
    .apply { isAccessible = true }.get(null) as List<Snackbar>).lastOrNull()?.view?.texts()?.firstOrNull { it.isNotEmpty() }

/** Every text in this view and its children. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
