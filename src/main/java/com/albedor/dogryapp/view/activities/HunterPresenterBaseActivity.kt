/*
 * Forwards each lifecycle callback and activity result to presenters registered through
 * presenter(), and turns errors passed to handleError into dialogs, sign-out or a logged message.
 * Presenters are lazy and are forced into existence in onCreate, so they must be declared as
 * property initializers. Error dialogs are collected and cancelled on destroy, and a resumed flag
 * gates network-error dialogs.
 */
package com.albedor.dogryapp.view.activities

import activitystarter.ActivityStarter
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.providers.ApiError
import com.albedor.dogryapp.network.providers.BannedAppIDError
import com.albedor.dogryapp.network.providers.NoInternetConnectionError
import com.albedor.dogryapp.network.providers.UnsupportedVersionError
import com.albedor.dogryapp.view.Presenter
import com.albedor.dogryapp.view.PresenterView
import com.albedor.dogryapp.view.showAndLogError
import com.albedor.dogryapp.view.activities.intro.IntroActivityStarter
import com.albedor.dogryapp.view.activities.login.logout
import com.albedor.dogryapp.view.common.showAlertDialog
import com.albedor.dogryapp.view.common.showAppOnGooglePlay
import java.net.UnknownHostException
import retrofit2.HttpException

abstract class HunterPresenterBaseActivity(val analyticsName: String) : BaseActivity(), PresenterView {

    /**
     * Filled by presenter() while subclass properties initialize, which happens before onCreate
     * runs.
     */
    private var lazyPresenters = listOf<Lazy<Presenter>>()
    private var active = false
    protected var dialogs = listOf<Dialog>()

    /**
     * Returns the Lazy itself, so a subclass can use it with `by` while it is also registered
     * here.
     */
    protected fun <T : Presenter> presenter(init: () -> T) = lazy(init).apply {
        lazyPresenters += this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the starter's fields from the intent or saved bundle before any presenter is
        // created below.
        ActivityStarter.fill(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        Analytics.setScreen(this, analyticsName)
        // Reading value runs each lazy initializer, so presenters are built here in declaration
        // order.
        lazyPresenters.forEach { it.value.onCreate() }
    }

    override fun onStart() {
        super.onStart()
        lazyPresenters.forEach { it.value.onStart() }
    }

    override fun onResume() {
        super.onResume()
        active = true
        lazyPresenters.forEach { it.value.onResume() }
    }

    override fun onPause() {
        super.onPause()
        active = false
        lazyPresenters.forEach { it.value.onPause() }
    }

    override fun onStop() {
        super.onStop()
        lazyPresenters.forEach { it.value.onStop() }
    }

    override fun onDestroy() {
        super.onDestroy()
        lazyPresenters.forEach { it.value.onDestroy() }
        // Cancels dialogs still on screen so none outlives the destroyed activity.
        dialogs.filter { it.isShowing }.forEach { it.cancel() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lazyPresenters.forEach { it.value.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ActivityStarter.save(this, outState)
    }

    override fun handleError(e: Throwable) {
        // Offline errors show a dialog only while resumed and are dropped otherwise. A 401 from
        // either exception type signs the user out: an HttpException with code 401 goes to
        // unauthorizedErrorHandling, while an ApiError with code 500 is shown and logged.
        when (e) {
            is NoInternetConnectionError, is UnknownHostException -> if (active) networkError()
            is BannedAppIDError -> bannedAppIDAlertDialog(e.packageID)
            is UnsupportedVersionError -> forceAppUpdate()
            is HttpException, is ApiError -> when ((e as? HttpException)?.code() ?: (e as? ApiError)?.code) {
                401 -> unauthorizedErrorHandling()
                else -> showAndLogError(e)
            }
            else -> showAndLogError(e)
        }
    }

    override fun handleErrorAndFinish(e: Throwable) {
        // The activity finishes right after the error is handled, whatever handleError chose to
        // show.
        handleError(e)
        this.finish()
    }

    private fun bannedAppIDAlertDialog(packageName: String) {
        // Stored so onDestroy can cancel it; confirming opens the store page for the banned
        // package and closes this activity.
        dialogs += showAlertDialog(R.string.app_ban_title, R.string.app_ban_desc, action = {
            showAppOnGooglePlay(packageName)
            this.finish()
        })
    }

    private fun forceAppUpdate() {
        dialogs += showAlertDialog(R.string.update_available_title, R.string.update_available_description, action = {
            showAppOnGooglePlay()
            this.finish()
        })
    }

    open fun networkError() {
        // Confirming recreates the activity to retry; cancelling the dialog finishes it.
        dialogs += showAlertDialog(
                titleId = R.string.no_internet_connection_title,
                descriptionId = R.string.no_internet_connection_body,
                action = { recreate() },
                onCancel = { finish() }
        )
    }

    open fun unauthorizedErrorHandling() {
        // Preferences are wiped before logout, then the intro screen starts and this activity
        // finishes.
        Prefs.clear()
        logout()
        IntroActivityStarter.start(this, true)
        finish()
    }
}
