/*
 * Broadcast receiver that reacts to package installs and removals, ignoring app updates. It asks
 * InstallPresenter for an additional package check only when an added package is in the to-install
 * list or a removed one is in the installed interesting list.
 */
package com.albedor.dogryapp.view.activities.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.aqt.InstallPresenter

class PackageChangedReceiver(private val onChange: () -> Unit) : BroadcastReceiver() {
    private val installPresenter = InstallPresenter()

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action returns here.
        if (intent?.action != Intent.ACTION_PACKAGE_ADDED &&
            intent?.action != Intent.ACTION_PACKAGE_REMOVED
        ) return

        val isNew: Boolean = intent.action == Intent.ACTION_PACKAGE_ADDED
        val isReplacing = intent.extras?.getBoolean(Intent.EXTRA_REPLACING, false) == true

        // An update delivers removal and addition broadcasts with EXTRA_REPLACING set; skipping
        // them keeps updates from counting as an install or an uninstall.
        if (isReplacing) return
        // For a data URI such as package:com.example.app this yields com.example.app.
        val packageName = intent.data?.schemeSpecificPart
        // A missing list counts as not containing the package, so no check is started.
        val needToInstall = isNew && (Prefs.appsToInstall?.contains(packageName) ?: false)
        val interestingAppRemoved =
            !isNew && (Prefs.interestingAppsInstalled?.contains(packageName) ?: false)
        if (needToInstall || interestingAppRemoved) {
            // onChange runs whether the check finds an install or an uninstall.
            installPresenter.onAdditionalPackagesCheck(
                onInterestingAppInstalledCallback = {
                    onChange()
                },
                onAppUninstalledCallback = {
                   onChange()
                }
            )

        }
    }
}
