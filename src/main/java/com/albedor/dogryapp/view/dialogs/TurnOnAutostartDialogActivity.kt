/*
 * Shows a one-time dialog that sends the user to their phone maker's autostart settings screen.
 * shouldDisplay is true only if the dialog has not been marked as shown in AppPrefs and the
 * manufacturer maps to a settings activity that the package manager can resolve on this device.
 * showDialog sets that flag before it starts the activity through the generated starter, so the
 * dialog is offered at most once. In the dialog, tapping the switch or the close button looks up
 * the intent again, starts it if it is found, and always finishes. displayStep controls whether
 * the step indicator is visible.
 */
package com.albedor.dogryapp.view.dialogs

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.hide
import com.albedor.dogryapp.view.logOrSendError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.android.synthetic.main.dialog_usage_manager.*

@MakeActivityStarter
class TurnOnAutostartDialogActivity : BaseDialog("Allow autostart dialog") {

    companion object {
        fun showDialog(context: Context, displayStep: Boolean) {
            // The flag is set before the activity starts, so shouldDisplay returns false
            // afterwards even if the user leaves without opening settings.
            AppPrefs.autostartShown = true
            TurnOnAutostartDialogActivityStarter.start(context, displayStep)
        }

        fun shouldDisplay(context: Context): Boolean {
            if (AppPrefs.autostartShown) {
                return false
            }
            // This is checked second, so the manufacturer lookup and the package query are skipped
            // once the dialog has been shown.
            return getAutoStartAppIntent(context) != null
        }

        // Manufacturer-specific autostart settings screen, if it exists on this device
        private fun getAutoStartAppIntent(context: Context): Intent? {
            try {
                // The manufacturer is lowercased, so "Xiaomi" matches "xiaomi". Any manufacturer
                // not listed returns null from the else branch before an intent is built.
                val (pack, cls) = when (Build.MANUFACTURER.toLowerCase()) {
                    "xiaomi" -> "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"
                    "letv" -> "com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity"
                    "oppo" -> "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                    "vivo" -> "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                    "honor" -> "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity"
                    else -> return null
                }
                // The explicit component is kept only when queryIntentActivities finds at least
                // one match. A listed manufacturer whose device lacks that screen therefore gets
                // null.
                return Intent().apply {
                    component = ComponentName(pack, cls)
                }
                        .takeIf { intent ->
                            context.packageManager.queryIntentActivities(
                                intent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            ).size > 0
                        }
            } catch (t: Throwable) {
                // Any failure during the lookup is reported and falls through to null, which
                // callers treat as having no screen to show.
                logOrSendError(t)
            }
            return null
        }
    }

    @Arg
    val displayStep: Boolean by argExtra()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_usage_manager)
        titleView.setText(R.string.accept_autostart_info_title)
        descriptionView.setText(R.string.accept_autostart_info_description)
        switchView.setOnClickListener { openAutostartSettings() }
        closeButton.setOnClickListener { openAutostartSettings() }
        // Both placeholders become "2", which marks this dialog as the last of two steps.
        stepTextView.text = getString(R.string.step_indicator).replace("{step}", "2").replace("{steps}", "2")
        if (!displayStep) {
            stepTextView.hide()
        }
        // Touches outside the window do not close the dialog.
        setFinishOnTouchOutside(false)
        makeSurroundingDarker()
    }

    private fun openAutostartSettings() {
        // The intent is looked up again rather than cached. If it is null, nothing starts, and
        // finish runs in both cases.
        getAutoStartAppIntent(this)?.let(::startActivityWithoutError)
        finish()
    }

    // A failure to start is only logged to Crashlytics, so openAutostartSettings still finishes
    // the dialog.
    private fun startActivityWithoutError(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance()
                .log("Cannot open $intent because of error $e with message ${e.message}")
        }
    }
}
