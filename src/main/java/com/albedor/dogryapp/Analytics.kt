/*
 * Reports user and quest events to Firebase Analytics, each as a Bundle stamped with the current
 * time in milliseconds under sent_at. Most events also carry the stored user id. setUp must run
 * before any other call, because it assigns the lateinit firebase field; calling anything earlier
 * throws UninitializedPropertyAccessException. Most quest and reward events return early while
 * TutorialRepository reports a running tutorial, but the login and tutorial events log regardless.
 * Install results and install clicks are also sent to the AlbeDorAnalytics instance held here.
 * Daily activity is logged at most once per calendar day by comparing formatted dates with
 * CommonPrefs.lastTimeLogged.
 */
package com.albedor.dogryapp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date

object Analytics {
    private const val EVENT_QUEST_APP_INSTALLED = "gk_quest_app_installed"
    private const val EVENT_QUEST_APP_UNINSTALLED = "gk_quest_app_uninstalled"
    private const val EVENT_USER_LOGIN_SCREEN_OPENED = "gk_user_login_screen_opened"
    private const val EVENT_USER_LOGIN_ATTEMPTED = "gk_user_login_attempted"
    private const val EVENT_USER_LOGIN_FAILED = "gk_user_login_failed"
    private const val EVENT_USER_DAILY_ACTIVITY = "gk_user_daily_activity"
    private const val EVENT_USER_PTS_GRANTED = "gk_user_pts_granted"
    private const val EVENT_USER_EXP_GRANTED = "gk_user_exp_granted"
    private const val EVENT_TUTORIAL_BEGIN = "gk_tutorial_begin"
    private const val EVENT_TUTORIAL_DISMISS = "gk_tutorial_dismiss"
    private const val EVENT_TUTORIAL_COMPLETE = "gk_tutorial_complete"
    private const val EVENT_QUEST_START_BTN_CLICKED = "gk_quest_start_btn_clicked"
    private const val EVENT_QUEST_INSTALL_BTN_CLICKED = "gk_quest_install_btn_clicked"
    private const val EVENT_QUEST_PLAY_BTN_CLICKED = "gk_quest_play_btn_clicked"
    private const val FIELD_SOURCE = "source"
    private const val FIELD_PACKAGE_ID = "package_id"
    private const val FIELD_QUEST_ID = "quest_id"
    private const val FIELD_USER_ID = "user_id"
    private const val FIELD_AMOUNT = "amount"
    private const val FIELD_TUTORIAL_STEP = "step"
    private const val FIELD_ERROR = "error"
    private const val FIELD_SENT_AT = "sent_at"
    private const val FIELD_SOURCE_VALUE = "hunter"


    /**
     * Day-month-year with no time part, so two timestamps from the same local day format to equal
     * strings; onUserStartedDaily relies on this to compare days.
     */
    private val DATE_FORMAT = SimpleDateFormat("dd-MM-yyyy")

    lateinit var firebase: FirebaseAnalytics
    private val albedorAnalytics = AlbeDorAnalytics()

    /**
     * Passes null to setUserId when no user id is stored, so the Firebase user id follows whatever
     * CommonPrefs holds at startup.
     */
    fun setUp(context: Context) {
        firebase = FirebaseAnalytics.getInstance(context)
        firebase.setUserId(CommonPrefs.userId?.toString())
    }

    /**
     * Unlike setUp, this only writes when an id exists, so a missing id leaves any previously set
     * Firebase user id in place.
     */
    fun setUserID() {

        CommonPrefs.userId?.let {
            firebase.setUserId("$it")
        }

    }

    /**
     * The null third argument leaves the screen class override unset.
     */
    fun setScreen(activity: Activity, name: String) {
        firebase.setCurrentScreen(activity, name, null)
    }

    fun enableAnalyticsGathering() {
        firebase.setAnalyticsCollectionEnabled(true)
    }

    fun onAppInstalled(packageName: String) {
        if (TutorialRepository.isRunning()) {
            return
        }

        // Runs after the tutorial check, so the AlbeDor log is skipped during the tutorial too.
        albedorAnalytics.logAppInstalled()
        val bundle = Bundle()
        // The user id key is omitted when no id is stored, whereas uninstalled writes 0 instead.
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_PACKAGE_ID, packageName)
        firebase.logEvent(EVENT_QUEST_APP_INSTALLED, bundle)
    }

    fun uninstalled(pkg: String) {
        if (TutorialRepository.isRunning()) {
            return
        }

        val bundle = Bundle()
        // Falls back to 0, so the user_id field is present on every uninstall event even for users
        // without a stored id.
        bundle.putInt(FIELD_USER_ID, CommonPrefs.userId ?: 0)
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_PACKAGE_ID, pkg)
        firebase.logEvent(EVENT_QUEST_APP_UNINSTALLED, bundle)
    }

    fun onLoginScreenOpened() {
        val bundle = Bundle()
        bundle.putLong(FIELD_SENT_AT, Date().time)
        firebase.logEvent(EVENT_USER_LOGIN_SCREEN_OPENED, bundle)
    }

    fun onLoginAttempted() {
        val bundle = Bundle()
        bundle.putLong(FIELD_SENT_AT, Date().time)
        firebase.logEvent(EVENT_USER_LOGIN_ATTEMPTED, bundle)
    }

    fun onLoginFailed(message: String?) {
        val bundle = Bundle()
        // A null message still writes the error key, holding a null value.
        bundle.putString(FIELD_ERROR, message)
        bundle.putLong(FIELD_SENT_AT, Date().time)
        firebase.logEvent(EVENT_USER_LOGIN_FAILED, bundle)
    }

    /**
     * Suppose lastTimeLogged holds a time late yesterday and it is now early morning: the two
     * formatted strings differ, so the event fires and today's time is stored. A second call later
     * today formats equal, and nothing is logged.
     */
    fun onUserStartedDaily() {
        if (TutorialRepository.isRunning()) {
            return
        }

        val date = Date()
        val today = DATE_FORMAT.format(date)
        val lastLog = DATE_FORMAT.format(CommonPrefs.lastTimeLogged)

        if (lastLog != today) {
            // The timestamp is stored before logging, and the same date value is sent as sent_at,
            // so the stored time and the reported time match.
            CommonPrefs.lastTimeLogged = date.time
            val bundle = Bundle()
            CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
            bundle.putLong(FIELD_SENT_AT, date.time)
            firebase.logEvent(EVENT_USER_DAILY_ACTIVITY, bundle)
        }
    }

    /**
     * Differs from expEarned only in the event name; both tag the amount with the fixed source
     * value and the quest id.
     */
    fun pointsEarned(points: Int, questID: Int) {
        if (TutorialRepository.isRunning()) {
            return
        }

        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_SOURCE, FIELD_SOURCE_VALUE)
        bundle.putInt(FIELD_AMOUNT, points)
        bundle.putInt(FIELD_QUEST_ID, questID)
        firebase.logEvent(EVENT_USER_PTS_GRANTED, bundle)
    }

    fun expEarned(exp: Int, questID: Int) {
        if (TutorialRepository.isRunning()) {
            return
        }

        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_SOURCE, FIELD_SOURCE_VALUE)
        bundle.putInt(FIELD_AMOUNT, exp)
        bundle.putInt(FIELD_QUEST_ID, questID)
        firebase.logEvent(EVENT_USER_EXP_GRANTED, bundle)
    }

    /**
     * Takes a UserQuest rather than a Quest, reading the same pkg and id fields into the same keys
     * as the other quest events.
     */
    fun onStartAppClicked(quest: UserQuest) {
        if (TutorialRepository.isRunning()) {
            return
        }

        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_PACKAGE_ID, quest.pkg)
        bundle.putInt(FIELD_QUEST_ID, quest.id)
        firebase.logEvent(EVENT_QUEST_START_BTN_CLICKED, bundle)
    }

    fun onInstallClicked(quest: Quest) {
        if (TutorialRepository.isRunning()) {
            return
        }

        // The AlbeDor click log runs before the Firebase event and, like it, is skipped during the
        // tutorial.
        albedorAnalytics.logAppInstallClicked()
        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_PACKAGE_ID, quest.pkg)
        bundle.putInt(FIELD_QUEST_ID, quest.id)
        firebase.logEvent(EVENT_QUEST_INSTALL_BTN_CLICKED, bundle)
    }

    fun logQuestPlayClicked(quest: Quest) {
        if (TutorialRepository.isRunning()) {
            return
        }

        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putString(FIELD_PACKAGE_ID, quest.pkg)
        bundle.putInt(FIELD_QUEST_ID, quest.id)
        firebase.logEvent(EVENT_QUEST_PLAY_BTN_CLICKED, bundle)
    }

    /**
     * There is no TutorialRepository check here or in the other tutorial events, so they log while
     * the tutorial is running.
     */
    fun tutorialBegin() {
        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        firebase.logEvent(EVENT_TUTORIAL_BEGIN, bundle)
    }

    fun tutorialDismiss(step: Int) {
        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putInt(FIELD_TUTORIAL_STEP, step)
        firebase.logEvent(EVENT_TUTORIAL_DISMISS, bundle)
    }

    /**
     * The step passed in is recorded under the step key, the same key tutorialDismiss uses for the
     * step where the tutorial was left.
     */
    fun tutorialCompleted(step: Int) {
        val bundle = Bundle()
        CommonPrefs.userId?.let { bundle.putInt(FIELD_USER_ID, it) }
        bundle.putLong(FIELD_SENT_AT, Date().time)
        bundle.putInt(FIELD_TUTORIAL_STEP, step)
        firebase.logEvent(EVENT_TUTORIAL_COMPLETE, bundle)
    }
}
