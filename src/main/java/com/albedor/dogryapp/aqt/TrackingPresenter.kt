/*
 * Sends the server only the app usage that has grown since the last accepted send. sendUpdate
 * stops early when there is no token or the tutorial is running. It then compares today's tracked
 * usage with the record saved in Prefs and sends the changed entries. On success it saves the full
 * report as the new baseline, and logs and shows each finished level it gets back.
 */
package com.albedor.dogryapp.aqt

import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.UsageRecord
import com.albedor.dogryapp.network.TrackingRepository
import com.albedor.dogryapp.network.UsageRecordRepository
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.info
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.utills.smartSubscribeBlocking

class TrackingPresenter(val view: TrackingView) {
    private val trackingRepository by TrackingRepository.getter()
    private val usageRecordRepository by UsageRecordRepository.getter()

    /**
     * Returns true only when a request was started. A false result means nothing was sent, and
     * onFinished is not called in that case.
     */
    fun sendUpdate(isBlocking: Boolean = false, onFinished: () -> Unit = {}): Boolean {
        if (CommonPrefs.token == null) {
            // Not logged in, don't send update
            return false
        }

        if (TutorialRepository.isRunning()) {
            // Tutorial not finished yet, don't send update
            return false
        }

        // With no saved app list, no record passes the package filter, so the update is empty and
        // nothing is sent.
        val trackedApps = Prefs.interestingAppsInstalled ?: emptyList()
        val previous = Prefs.previousTrackingRecord

        val (reports, update) = getReportAndUpdate(trackedApps, previous)

        if (update.isEmpty()) {
            // nothing to report or nothing new to report
            return false
        }

        val updateRequest = trackingRepository.updateInfo(update)
                .applySchedulers()
        // The baseline moves forward only in this success handler. After a failed send, the same
        // deltas are found and sent again on the next call.
        val onSuccess: (List<LevelFinished>) -> Unit = {
            Prefs.previousTrackingRecord = reports
            it.forEach { level ->
                Analytics.pointsEarned(level.points, level.questID)
                Analytics.expEarned(level.exp, level.questID)
                view.showPopup(level)
            }
        }
        if (isBlocking) {
            updateRequest.smartSubscribeBlocking(onError = view::showError, onFinish = { onFinished() }, onSuccess = onSuccess)
        } else {
            updateRequest.smartSubscribe(onError = view::showError, onSuccess = onSuccess)
        }

        return true
    }

    private fun getReportAndUpdate(trackedApps: List<String>,
                                 lastSentTrackingRecord: List<UsageRecord>): Pair<List<UsageRecord>, List<UsageRecord>> {
        val today = usageRecordRepository.todayAppsUsage
        val reports = today.filter { it.usageTime > 0 }
                .filter { it.pkg in trackedApps }

        // A record is new when its usage time is higher than the sent record with the same pkg and
        // day, or higher than 0 if there is none. For example, if 300 was sent and the value is
        // now 450, it is included; if it is still 300, it is dropped.
        val update = reports.filter { it.usageTime > (lastSentTrackingRecord.firstOrNull { sent -> sent.pkg == it.pkg && sent.day == it.day }?.usageTime ?: 0L) }
                .filter { it.usageTime > 0 }

        info("Report: $reports \nUpdate: $update")
        return Pair(reports, update)
    }
}
