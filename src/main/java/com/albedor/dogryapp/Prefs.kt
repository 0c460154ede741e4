package com.albedor.dogryapp

import com.albedor.dogryapp.model.UsageRecord
import com.marcinmoskala.kotlinpreferences.PreferenceHolder

object Prefs : PreferenceHolder()
{
    /**
     * Seconds between usage reports; 60 until the server's settings set it. AppQueryService
     * restarts its timer when this key changes, so the key must stay "trackingIntervalSec".
     */
    var trackingIntervalSec: Int by bindToPreferenceField(60, "trackingIntervalSec", false)

    /**
     * Packages of the offered quests; an install of one of them is reported to the server.
     */
    var appsToInstall: List<String>? by bindToPreferenceFieldNullable("appsToInstall", false)

    /**
     * Packages of the active quests, whose usage is tracked.
     */
    var interestingAppsInstalled: List<String>? by bindToPreferenceFieldNullable("interestingAppsInstalled", false)

    /**
     * The usage last accepted by the server, so only growth is sent again.
     */
    var previousTrackingRecord: List<UsageRecord> by bindToPreferenceField(emptyList<UsageRecord>(), "previousTrackingRecord", false)

    var notificationsSet: Boolean by bindToPreferenceField(false, "notificationsSet", false)
}
