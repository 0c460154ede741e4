/*
 * Tests usage tracking: the foreground service that reports app time, the presenter that sends it,
 * package install and removal handling, and the permission dialogs. Before each test, the setup
 * logs in through the server, stores the token, marks the tutorial passed and clears usage stats.
 * usage replaces today's per-package foreground time. The presenter sends only tracked packages
 * whose time grew past the stored previous record, and the server answers with finished levels.
 * Package broadcasts update the installed list and ask the main screen to reload, and the dialogs
 * lead through usage access and then autostart.
 */
package com.albedor.dogryapp.tracking

import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.aqt.AppQueryService
import com.albedor.dogryapp.aqt.TrackingPresenter
import com.albedor.dogryapp.aqt.TrackingView
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.QuestStatus
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.LoginRepository
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.dialogs.TurnOnAutostartDialogActivity
import com.albedor.dogryapp.view.dialogs.UsageManagerDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowUsageStatsManager
import java.util.concurrent.atomic.AtomicInteger

class TrackingTest : ServerTest() {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The launcher intent resolves to apps' main activities; adding or removing a package's entry
     * for it makes that package look installed or gone.
     */
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Before
    fun logIn() {
        CommonPrefs.token = LoginRepository.get().standardLogin("player@mail.example", "secret1").blockingFirst()
        AppPrefs.tutorialPassed = true
        AppPrefs.autostartShown = false
        // Usage stats live in the shadow's static state, so they are cleared so that each test
        // starts with none.
        ShadowUsageStatsManager.reset()
    }

    /** Today's foreground minutes per package, as the usage stats report them. */
    private fun usage(vararg minutes: Pair<String, Long>) {
        // The reset comes first, so each call gives the full picture, and a package that is left
        // out has no usage.
        ShadowUsageStatsManager.reset()
        val now = System.currentTimeMillis()
        minutes.forEach { (pkg, min) ->
            shadowOf(context.getSystemService(UsageStatsManager::class.java)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                    .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setTotalTimeInForeground(min * 60_000).build()
            )
        }
    }

    /**
     * Sets the app-op mode for this app's usage stats access, which decides what the main screen
     * and the dialogs offer.
     */
    private fun usageAccess(mode: Int) = shadowOf(context.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.applicationInfo.uid, context.packageName, mode)

    /**
     * Passes control to waitFor until ms of wall-clock time have elapsed, so that a check placed
     * after it shows that nothing further happened.
     */
    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitFor { System.currentTimeMillis() >= end }
    }

    @Test
    fun serviceTracksOnTheIntervalFromPrefsAndStops() {
        Prefs.interestingAppsInstalled = listOf(DRAGON)
        usage(DRAGON to 13L)
        val controller = Robolectric.buildService(AppQueryService::class.java).create()
        val service = shadowOf(controller.get())
        val foreground = service.lastForegroundNotification
        // Creating the service puts it in the foreground at once, with the notification id the
        // test expects.
        assertEquals(111, service.lastForegroundNotificationId)

        // The default 60 s timer restarts with the new interval; 2 + 13 minutes finish "Level 2".
        Prefs.trackingIntervalSec = 1
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The notification with id 123 carries the finished level, and it appears after a tick at
        // the new interval.
        waitFor { notifications.getNotification(123) != null }
        val level = notifications.getNotification(123).extras
        assertEquals("Level 2" to "Level finished! 20 pts 10 exp", level.getString(Notification.EXTRA_TITLE) to level.getString(Notification.EXTRA_TEXT))
        // The stored previous record now holds the 13 minutes sent, so later ticks send only
        // growth beyond it.
        assertEquals(13 * 60_000L, Prefs.previousTrackingRecord.single().usageTime)

        // The foreground notification's first action carries the stop intent; delivering it as a
        // start command makes the service stop itself and leave the foreground.
        controller.withIntent(shadowOf(foreground.actions[0].actionIntent).savedIntent).startCommand(0, 1)
        assertTrue(service.isStoppedBySelf)
        assertTrue(service.isForegroundStopped)
        controller.destroy()
    }

    @Test
    fun sendUpdateSendsOnlyGrownUsageWithTokenOutsideTutorial() {
        val levels = mutableListOf<LevelFinished>()
        val presenter = TrackingPresenter(object : TrackingView {
            override fun showError(throwable: Throwable) = throwable.printStackTrace()
            override fun showPopup(level: LevelFinished) {
                levels += level
            }
        })
        Prefs.interestingAppsInstalled = listOf(DRAGON)
        usage(DRAGON to 10L, MINER to 5L)
        // Without a token, sendUpdate returns false; the token is restored afterwards.
        val token = CommonPrefs.token
        CommonPrefs.token = null
        assertFalse(presenter.sendUpdate())
        CommonPrefs.token = token
        // During the tutorial sendUpdate also returns false, and the finally block stops the
        // tutorial even if the check fails, so it cannot leak into the lines below.
        TutorialRepository.startTutorial()
        try {
            assertFalse(presenter.sendUpdate())
        } finally {
            TutorialRepository.stopTutorial(true)
        }

        // Only the tracked package goes; 2 + 10 minutes finish no level.
        assertTrue(presenter.sendUpdate())
        waitFor { Prefs.previousTrackingRecord.isNotEmpty() }
        // MINER is not in the tracked list, so it is left out; the record stores DRAGON's 10
        // minutes as 600000 ms.
        assertEquals(listOf(DRAGON to 10 * 60_000L), Prefs.previousTrackingRecord.map { it.pkg to it.usageTime })
        // The same 10 minutes again is no growth, so nothing is sent and false comes back.
        assertFalse(presenter.sendUpdate())

        // The server counts the 4 minutes grown: 16 of 15 finish level 2, and 1 minute is left.
        usage(DRAGON to 14L, MINER to 5L)
        assertTrue(presenter.sendUpdate())
        // The level popup reaches the view asynchronously, so the test waits for it.
        waitFor { levels.isNotEmpty() }
        assertEquals(listOf("Level 2" to 20), levels.map { it.name to it.points })
        val quest = HunterRepository.get().getUserQuests().blockingFirst().single { it.pkg == DRAGON }
        // timeToEnd is in seconds: the next level's 30 minutes, or 1800 s, less the one minute
        // carried over gives 1740.
        assertEquals(30 * 60 - 60, quest.currentLevel!!.timeToEnd)
    }

    @Test
    fun packageChangesReportInstallAndUninstallButNotUpdates() {
        // Two packages are waiting to be installed, but the seeded user has a quest for only one
        // of them.
        Prefs.appsToInstall = listOf(DRAGON, GARDEN)
        // Only created: the check in onResume would race the broadcasts.
        val main = Robolectric.buildActivity(HunterActivity::class.java).create().get()
        val reloads = AtomicInteger()
        // Counts the reload requests the main screen emits after package changes.
        main.onReloadRequired().subscribe { reloads.incrementAndGet() }
        listOf(DRAGON, GARDEN).forEach { pkg ->
            shadowOf(context.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = pkg }
            })
        }

        // The seeded user has a quest for DRAGON, so only that install is recorded as started.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$DRAGON")))
        // After the broadcast the to-install list is empty, with both packages resolving, yet only
        // DRAGON enters the installed list.
        waitFor { Prefs.appsToInstall!!.isEmpty() }
        assertEquals(listOf(DRAGON), Prefs.interestingAppsInstalled)
        waitFor { reloads.get() == 1 }

        shadowOf(context.packageManager).removeResolveInfosForIntent(launcher, DRAGON)
        // EXTRA_REPLACING marks the removal as part of an update, which must leave the installed
        // list unchanged; idleFor gives the receiver time before the check.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$DRAGON")).putExtra(Intent.EXTRA_REPLACING, true))
        idleFor(1000)
        assertEquals(listOf(DRAGON), Prefs.interestingAppsInstalled)

        // A removal without the flag drops DRAGON, brings a second reload, and the server then
        // lists its quest as deleted.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$DRAGON")))
        waitFor { Prefs.interestingAppsInstalled!!.isEmpty() }
        waitFor { reloads.get() == 2 }
        val quest = HunterRepository.get().getUserQuests().blockingFirst().single { it.pkg == DRAGON }
        assertEquals(QuestStatus.Deleted, quest.status)
    }

    @Test
    fun permissionDialogsLeadThroughUsageAccessAndAutostartOnce() {
        // The manufacturer is set to one whose autostart screen component is registered next, so
        // that the autostart dialog can be offered later.
        ShadowBuild.setManufacturer("Xiaomi")
        val autostart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        shadowOf(context.packageManager).addActivityIfNotPresent(autostart)

        // Without usage access the main screen offers its dialog, as step 1 of 2.
        usageAccess(AppOpsManager.MODE_DEFAULT)
        var main = Robolectric.buildActivity(HunterActivity::class.java).setup().get()
        // The main screen starts the tracking service as well as the usage dialog.
        assertEquals(AppQueryService::class.java.name, shadowOf(main).nextStartedService.component!!.className)
        val usageIntent = shadowOf(main).nextStartedActivity
        assertEquals(UsageManagerDialogActivity::class.java.name, usageIntent.component!!.className)
        val usage = Robolectric.buildActivity(UsageManagerDialogActivity::class.java, usageIntent).setup().get()
        assertEquals("Step 1 of 2", usage.findViewById<TextView>(R.id.stepTextView)!!.text.toString())
        // The switch opens the system usage access settings. Granting access is simulated by
        // changing the app-op mode, and the dialog then brings back the main screen.
        usage.findViewById<View>(R.id.switchView)!!.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(usage).nextStartedActivity.action)
        usageAccess(AppOpsManager.MODE_ALLOWED)
        waitFor { shadowOf(usage).peekNextStartedActivity() != null }
        val back = shadowOf(usage).nextStartedActivity
        assertEquals(HunterActivity::class.java.name, back.component!!.className)

        // With access granted, the main screen offers the autostart dialog as step 2 of 2, once.
        main = Robolectric.buildActivity(HunterActivity::class.java, back).setup().get()
        val autostartIntent = shadowOf(main).nextStartedActivity
        assertEquals(TurnOnAutostartDialogActivity::class.java.name, autostartIntent.component!!.className)
        val dialog = Robolectric.buildActivity(TurnOnAutostartDialogActivity::class.java, autostartIntent).setup().get()
        assertEquals("Step 2 of 2", dialog.findViewById<TextView>(R.id.stepTextView)!!.text.toString())
        dialog.findViewById<View>(R.id.switchView)!!.performClick()
        // The switch opens the manufacturer's autostart screen and finishes the dialog.
        assertEquals(autostart, shadowOf(dialog).nextStartedActivity.component)
        assertTrue(dialog.isFinishing)

        // Access taken back: the usage dialog again, now without steps, as autostart was offered.
        usageAccess(AppOpsManager.MODE_IGNORED)
        main = Robolectric.buildActivity(HunterActivity::class.java).setup().get()
        val controller = Robolectric.buildActivity(UsageManagerDialogActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val again = controller.get()
        // Because autostart was already offered, the step line is hidden.
        assertEquals(View.GONE, again.findViewById<View>(R.id.stepTextView)!!.visibility)

        // Left for good without access, the dialog checks no more: access given later starts nothing.
        again.findViewById<View>(R.id.switchView)!!.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(again).nextStartedActivity.action)
        // The dialog is destroyed before access is granted, so nothing is started in the two
        // seconds after.
        controller.pause().stop().destroy()
        usageAccess(AppOpsManager.MODE_ALLOWED)
        idleFor(2000)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun autostartIsOfferedOnlyOnListedMakersWhoseScreenResolves() {
        ShadowBuild.setManufacturer("Xiaomi")
        // No autostart screen resolves for this manufacturer yet, so shouldDisplay is false.
        assertFalse(TurnOnAutostartDialogActivity.shouldDisplay(context))
        shadowOf(context.packageManager).addActivityIfNotPresent(
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
        )
        // A screen registered for another manufacturer does not count for this one.
        assertFalse(TurnOnAutostartDialogActivity.shouldDisplay(context))
        ShadowBuild.setManufacturer("VIVO")
        // With the manufacturer matching the registered screen, the dialog is offered.
        assertTrue(TurnOnAutostartDialogActivity.shouldDisplay(context))
        ShadowBuild.setManufacturer("samsung")
        // A manufacturer outside the list is not offered the dialog, even though a screen
        // resolves.
        assertFalse(TurnOnAutostartDialogActivity.shouldDisplay(context))
    }

    companion object {
        /**
         * Test app packages: the seeded user has a quest for DRAGON, and MINER is never in the
         * tracked list.
         */
        const val DRAGON = "com.example.dragonrealm"
        const val MINER = "com.example.spaceminer"
        const val GARDEN = "com.example.wordgarden"
    }
}
