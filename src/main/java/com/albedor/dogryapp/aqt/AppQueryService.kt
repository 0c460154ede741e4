/*
 * Runs a foreground service that, once created, shows a persistent low-importance notification and
 * then calls the tracking presenter on a repeating timer. The timer's period comes from a shared
 * preference, and changing that preference disposes the running timer and starts a new one. The
 * presenter calls back through the view methods: a finished level becomes a high-importance
 * notification, and errors are ignored. The notification's Stop action starts this service again
 * with a stop action, which removes the notification and stops the service. onDestroy then
 * unregisters the listener and disposes the timer.
 */
package com.albedor.dogryapp.aqt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.notification.NotificationCreator
import com.albedor.dogryapp.utills.notificationManager
import com.albedor.dogryapp.view.activities.main.HunterActivityStarter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class AppQueryService : Service(), TrackingView, SharedPreferences.OnSharedPreferenceChangeListener {
    private val trackingPresenter =
        TrackingPresenter(this)
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered; it is null
     * until onCreate runs.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Holds the current interval subscription. It is replaced on each restart, so it always refers
     * to the latest timer.
     */
    private var trackingDisposable: Disposable? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from Android O, and this channel must exist before
        // startForeground shows a notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    FOREGROUND_CHANNEL_ID,
                    getString(R.string.settings_notify_tracking_title),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val builder = NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID)
        // Below Android N the title is set explicitly; from N on the notification carries no
        // title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(getString(R.string.notification_foreground_title))
        }
        val notification = builder
            .setContentText(getString(R.string.notification_foreground_desc))
            .setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 0,
                    HunterActivityStarter.getIntent(this), PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    getString(R.string.notification_foreground_desc)
                )
            )
            .addAction(
                R.drawable.stop,
                getString(R.string.notification_foreground_action_stop),
                PendingIntent.getService(
                    this, 0,
                    Intent(this, AppQueryService::class.java)
                        .apply { action = STOP_SERVICE_ACTION }, 0
                )
            )
            .build()
        startForeground(111, notification)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefs?.registerOnSharedPreferenceChangeListener(this)
        startTracking()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This action is sent only by the notification's Stop button. Any other start intent,
        // including a null one, leaves tracking running.
        if (intent?.action == STOP_SERVICE_ACTION) {
            stopForeground(true)
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // if interval was changed
        if (key == "trackingIntervalSec") {
            // The old timer is disposed before a new one starts, so two timers never call
            // sendUpdate side by side.
            trackingDisposable?.dispose()
            startTracking()
        }
    }

    private fun startTracking() {
        // The interval is read only here, so a new value takes effect only through the restart in
        // onSharedPreferenceChanged. Observable.interval emits first after one full period, so a
        // value of 30 gives calls at 30 s, 60 s, 90 s and so on.
        trackingDisposable = Observable.interval(
            Prefs.trackingIntervalSec.toLong(),
            TimeUnit.SECONDS
        )
            .subscribeOn(Schedulers.io())
            .subscribe {
                trackingPresenter.sendUpdate()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes onCreate's listener and timer, so nothing keeps calling the presenter after
        // the service is gone.
        prefs?.unregisterOnSharedPreferenceChangeListener(this)
        trackingDisposable?.dispose()
    }

    override fun showPopup(level: LevelFinished) {
        // The subtitle is built from two localized templates. With points 5 and exp 10 it is the
        // pts text with {pts} set to 5, then a space, then the exp text with {exp} set to 10. With
        // only points it keeps a trailing space, and with neither it stays empty.
        var subtitle = ""
        if (level.points > 0) {
            val pts = getString(R.string.pts)
            subtitle += pts.replace("{pts}", level.points.toString(), false) + " "
        }
        if (level.exp > 0) {
            val exp = getString(R.string.exp)
            subtitle += exp.replace("{exp}", level.exp.toString(), false)
        }
        // Every level notification uses NOTIFICATION_ID, so a newer one replaces the previous one
        // instead of stacking.
        val notification = NotificationCreator(
            this,
            R.string.notification_level_desc,
            NotificationManagerCompat.IMPORTANCE_HIGH
        ).createNotification(
            getString(R.string.notification_level_desc) + " " + subtitle, level.name,
            R.drawable.notification_icon, R.mipmap.ic_launcher, HunterActivityStarter.getIntent(this)
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
            ?.notify(NOTIFICATION_ID, notification)
    }

    override fun showError(throwable: Throwable) {
        // noop
    }

    companion object {
        const val FOREGROUND_CHANNEL_ID = "Tracking"
        const val STOP_SERVICE_ACTION = "stopQueryService"
        private const val NOTIFICATION_ID = 123
    }
}
