/*
 * Asks the user to grant usage-access permission, then watches for the grant. shouldDisplay is
 * true while the GET_USAGE_STATS app op is not MODE_ALLOWED, and always false below Lollipop.
 * Tapping the switch or the close button either finishes the dialog, when access is already
 * allowed, or tries three settings screens in order. If one of them opens, a Timer polls the
 * permission. Once access is granted, the timer task starts the activity from
 * HunterActivityStarter and stops the polling. The timer field is shared between the activity and
 * that task, and onDestroy cancels it. The last two words of the description are turned into a
 * privacy-policy link.
 */
package com.albedor.dogryapp.view.dialogs

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.View
import com.albedor.dogryapp.R
import com.albedor.dogryapp.policy.Policies
import com.albedor.dogryapp.utills.ClickableMovement
import com.albedor.dogryapp.utills.getAppOpsManager
import com.albedor.dogryapp.utills.hide
import com.albedor.dogryapp.view.activities.main.HunterActivityStarter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.marcinmoskala.activitystarter.argExtra
import kotlinx.android.synthetic.main.dialog_usage_manager.*
import java.util.Timer
import java.util.TimerTask

@MakeActivityStarter
class UsageManagerDialogActivity : BaseDialog("Allow usage stats dialog") {

    companion object {

        /**
         * These flags are shared by all three settings intents. The intents are built once in the
         * companion and reused on every click.
         */
        private val intentFlags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        private val usageAccessSettingsIntent =
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply { flags = intentFlags }

        /**
         * This explicit component for the settings app's SubSettings screen is the second
         * fallback.
         */
        private val subsettingsIntent =
            Intent().apply {
                component = ComponentName(
                    "com.android.settings",
                    "com.android.settings.SubSettings"
                )
                flags = intentFlags
            }

        /**
         * The security settings screen, addressed by an explicit component, is the last fallback.
         */
        private val securitySettingsIntent = Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
            component = ComponentName(
                "com.android.settings",
                "com.android.settings.Settings\$SecuritySettingsActivity"
            )
            flags = intentFlags
        }


        fun shouldDisplay(context: Context): Boolean {
            // Below Lollipop, isUsageAllowed returns true, so the dialog is never shown there.
            return !isUsageAllowed(context)
        }

        fun showDialog(context: Context, step: Boolean) {
            UsageManagerDialogActivityStarter.start(context, step)
        }

        private fun isUsageAllowed(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    val applicationInfo = context.packageManager.getApplicationInfo(
                        context.packageName,
                        0
                    )
                    val appOpsManager = context.getAppOpsManager()
                    // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts
                    // as granted, so MODE_DEFAULT or MODE_IGNORED both give false.
                    val mode = appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid,
                        applicationInfo.packageName
                    )
                    mode == AppOpsManager.MODE_ALLOWED
                } catch (e: PackageManager.NameNotFoundException) {
                    // If this app's own package cannot be found, access is treated as not granted.
                    false
                }
            } else true
        }
    }

    @Arg
    val step: Boolean by argExtra()
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_usage_manager)
        switchView.setOnClickListener { switchUsage() }
        closeButton.setOnClickListener { switchUsage() }
        // When step is true, the indicator reads as step 1 of 2, before the autostart dialog's
        // step 2.
        if (step) {
            stepTextView.text = getString(R.string.step_indicator)
                .replace("{step}", "1")
                .replace("{steps}", "2")
        } else stepTextView.hide()

        setFinishOnTouchOutside(false)
        makeSurroundingDarker()

        // Tapping the link opens the privacy policy URL with ACTION_VIEW.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(Policies.PRIVACY_POLICY.url)
                )
                startActivity(intent)
            }
        }
        // The last two words of the description link to the privacy policy
        val text = descriptionView.text
        // The description needs at least two space-separated words. For "Read our privacy policy",
        // linkedText is "privacy policy", and the span runs from its index to the end of the text.
        val splitText = text.split(" ")
        val linkedText =
            splitText[splitText.size - 2] + " " + splitText[splitText.size - 1]
        val linkedDescription = SpannableString(text)
        linkedDescription.setSpan(
            clickableSpan,
            text.indexOf(linkedText),
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        descriptionView.text = linkedDescription
        // Without a movement method, taps on the ClickableSpan would not trigger onClick.
        descriptionView.movementMethod =
            ClickableMovement()
    }

    private fun switchUsage() {
        val allowed = isUsageAllowed(this)

        // Because of short-circuit evaluation, settings are opened only when access is missing. If
        // access is already allowed, or all three screens fail to open, the dialog finishes.
        if (!allowed && startAcceptanceActivity()) {
            // A second click replaces the earlier check instead of adding one.
            timer?.cancel()
            timer = Timer().apply {
                // The first check runs after 1000 ms, then every 750 ms, on the Timer's own
                // background thread.
                this.scheduleAtFixedRate(PeriodicUsageAllowedChecker(), 1000, 750)
            }
        } else finish()
    }

    override fun onDestroy() {
        // The check runs while settings are open, and ends with this dialog.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Each intent is tried in order, and the chain stops at the first one that starts without an
     * exception.
     */
    private fun startAcceptanceActivity(): Boolean =
        startActivityWithoutError(usageAccessSettingsIntent) || startActivityWithoutError(
            subsettingsIntent
        ) || startActivityWithoutError(securitySettingsIntent)

    /**
     * Returns true only if startActivity did not throw. A failure is logged so the caller can try
     * the next intent.
     */
    private fun startActivityWithoutError(intent: Intent): Boolean {
        try {
            startActivity(intent)
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance()
                .log("Cannot open $intent because of error $e with message ${e.message}")
            return false
        }
        return true
    }

    private inner class PeriodicUsageAllowedChecker : TimerTask() {

        /**
         * Prevents a second launch if run fires again before the cancellation takes effect.
         */
        var notYetUsed = true

        override fun run() {
            if (isUsageAllowed(this@UsageManagerDialogActivity) && notYetUsed) {
                // Cancels and clears the shared timer, so later clicks and onDestroy find it null.
                timer?.apply {
                    cancel()
                    purge()
                    timer = null
                }
                notYetUsed = false
                // Starts the activity from HunterActivityStarter with a true argument. CLEAR_TOP
                // removes any activities stacked above an existing instance of it.
                HunterActivityStarter.startWithFlags(
                    this@UsageManagerDialogActivity,
                    true,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                // Also cancels this task itself, so it never runs again.
                cancel()
            }
        }
    }
}
