/*
 * Adds two Context helpers: one builds and shows an alert dialog with an optional negative button
 * and icon, the other opens an app's store page, trying the market scheme first and falling back
 * to the web address.
 */
package com.albedor.dogryapp.view.common

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

fun Context.showAlertDialog(
    @StringRes titleId: Int,
    @StringRes descriptionId: Int,
    action: () -> Unit,
    @StringRes positiveButton: Int = android.R.string.yes,
    @StringRes negativeButton: Int? = null,
    @DrawableRes icon: Int? = android.R.drawable.ic_dialog_alert,
    onCancel: () -> Unit = {}
): AlertDialog =
    (when {
        // From Lollipop on the dialog uses the material alert theme; older versions take the
        // context's default.
        SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> AlertDialog.Builder(
            this,
            android.R.style.Theme_Material_Dialog_Alert
        )
        else -> AlertDialog.Builder(this)
    })
        .setTitle(titleId)
        .setMessage(descriptionId)
        .setPositiveButton(positiveButton) { _, _ -> action() }
        .apply {
            // The negative button is added only when a label id is given, and it runs onCancel
            // before dismissing, the same callback a back press or outside tap triggers.
            negativeButton?.let {
                setNegativeButton(
                    negativeButton
                ) { dialog, _ -> onCancel(); dialog.dismiss() }
            }
        }
        .apply { icon?.let { setIcon(icon) } }
        .setCancelable(true)
        .setOnCancelListener { onCancel() }
        .show()

fun Context.showAppOnGooglePlay(appPackage: String = packageName) {
    try {
        // The market URI needs an installed store app; without one startActivity throws
        // ActivityNotFoundException and the web URL is opened instead.
        startActionViewByUri("market://details?id=$appPackage")
    } catch (ex: ActivityNotFoundException) {
        startActionViewByUri("https://play.google.com/store/apps/details?id=$appPackage")
    }
}

private fun Context.startActionViewByUri(uri: String) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
