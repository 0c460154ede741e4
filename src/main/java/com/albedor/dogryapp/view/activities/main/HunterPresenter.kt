/*
 * Presenter for the main hunter screen that loads remote settings and the current user, pushes
 * them into the view and preferences, and publishes the advertising id. onCreate starts the
 * settings request and turns loading on, and each onResume fetches the user again. Both streams
 * set loading to false on completion, so whichever completes first hides it. Every subscription is
 * added to the inherited subscriptions container.
 */
package com.albedor.dogryapp.view.activities.main

import com.albedor.dogryapp.App
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.model.User
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.plusAssign
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.Presenter
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Observable

internal class HunterPresenter(private val view: HunterView) : Presenter() {
    private val userRepository by UserRepository.getter()
    private val hunterRepository by HunterRepository.getter()

    /**
     * Last user seen by ifChanged; it starts as null, so the first fetched user always counts as
     * changed.
     */
    private var lastUserData: User? = null

    override fun onCreate() {
        setUpSettings()
        view.loading = true
    }

    override fun onResume() {
        refreshUserData()
    }

    /**
     * Each emitted user sets the Crashlytics key, goes through change tracking and is shown in the
     * view; the tutorial starts at most once because tutorialAllowed is set before it is shown.
     */
    fun refreshUserData() {
        subscriptions += userRepository.getUser().applySchedulers().smartSubscribe(
            onNext = {
                FirebaseCrashlytics.getInstance().setCustomKey("userID", it.id)
                ifChanged(::saveUserData)(it)
                view.showUserData(it)
                AppPrefs.isSurveyEnabled = it.surveyEnabled
                if (!AppPrefs.tutorialPassed && !AppPrefs.tutorialAllowed) {
                    // Set before startTutorial so later onResume refreshes skip this block even
                    // while the tutorial is not yet passed.
                    AppPrefs.tutorialAllowed = true
                    view.startTutorial()
                }
                App.instance.initializeUsersSDK(it.langShort)
            },
            onComplete = { view.loading = false },
            onError = view::handleError
        )
    }

    fun refreshAAID(){
        subscriptions += Observable.create<String> { emitter ->
            val adInfo =
                try {
                    // Any failure fetching the advertising info becomes null, which leads to an
                    // empty id being emitted below.
                    AdvertisingIdClient.getAdvertisingIdInfo(App.instance)
                } catch (e: Exception) {
                   null
                }

            // An empty id is emitted when the id is unavailable or ad tracking is limited
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled) {
                emitter.onNext(adInfo.id ?: "")
            } else {
                emitter.onNext("")
            }
            emitter.onComplete()

        }.doOnNext{
            // Only a value that differs from the stored one is published; for example, a stored
            // empty id followed by another empty id sends nothing.
            if (it != AppPrefs.aaid) {
                // blockingFirst waits for the publish, and the id is stored only after it, so a
                // failed publish goes to onError and leaves AppPrefs.aaid unchanged for a retry on
                // the next call.
                hunterRepository.publishAdvertisingID(it).blockingFirst()
                AppPrefs.aaid = it
            }
        }.applySchedulers().smartSubscribe(onError = view::handleError, onNext = {})
    }

    /**
     * Wraps a callback so it runs only when the user differs by equality from lastUserData,
     * recording the new user before the callback runs.
     */
    private fun ifChanged(onChanged: (User) -> Unit): (User) -> Unit {
        return {
            if (lastUserData != it) {
                lastUserData = it
                onChanged(it)
            }
        }
    }

    internal fun saveUserData(newUserData: User) {
        lastUserData = newUserData
    }

    private fun setUpSettings() {
        // Only the settings interval is kept, stored as the tracking interval in seconds.
        subscriptions += hunterRepository.getSettings()
            .applySchedulers()
            .smartSubscribe(
                onNext = {
                    Prefs.trackingIntervalSec = it.interval
                },
                onError = view::handleError,
                onComplete = { view.loading = false }
            )
    }
}
