/*
 * Derives device identifiers and lists launchable apps through the shared globalContext. serial
 * and androidId are each read once and cached, and deviceIdSha hashes whichever is available.
 * Debug builds replace all three with fixed strings, so the hash is constant there.
 */
package com.albedor.dogryapp.network

import android.content.Intent
import android.content.pm.PackageItemInfo
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.Settings

import com.albedor.dogryapp.utills.BuildConfigHelper
import com.albedor.dogryapp.utills.globalContext
import com.albedor.dogryapp.utills.secret
import com.albedor.dogryapp.utills.sha1

/**
 * Null when Build.SERIAL is null, blank or the literal "unknown", which makes deviceIdSha fall
 * back to androidId.
 */
val serial: String? by lazy {
    if (BuildConfigHelper.isDebugBuild()) "CCC" else {
        Build.SERIAL.nullIfBlank().takeIf { it != "unknown" }
    }
}

// SHA-1 of the serial (or the Android ID when there is none) wrapped in the secret
val deviceIdSha: String by lazy {
    sha1(
        if (BuildConfigHelper.isDebugBuild()) "CCC" else secret + (serial
            ?: androidId) + secret
    )
}

/**
 * The !! throws if the system returns null for ANDROID_ID.
 */
val androidId: String by lazy {
    if (BuildConfigHelper.isDebugBuild()) "AAAAAA" else Settings.Secure.getString(
        globalContext.contentResolver,
        Settings.Secure.ANDROID_ID
    )!!
}

fun getInstalledApplicationsList(): List<AppData> {
    val mainIntent = Intent(Intent.ACTION_MAIN, null)
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
    // Matches activities handling MAIN with LAUNCHER, so an app with several launcher activities
    // appears once per activity.
    val pkgAppsList: List<ResolveInfo> = globalContext.packageManager.queryIntentActivities(mainIntent, 0)
    return pkgAppsList.map { it.activityInfo }.map { AppData(it.getApplicationName(), it.packageName) }
}

fun PackageItemInfo.getApplicationName(): String {
    return loadLabel(globalContext.packageManager).toString()
}

private fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this
