/*
 * Extension helpers that let callers reach Android system services, check connectivity and
 * airplane mode, open URLs or other apps, write debug logs, hide the keyboard and load images with
 * Glide without repeating boilerplate. The helpers are independent of each other; they share no
 * state apart from reading build and preference flags and the tutorial running state. The URL and
 * app launchers check that an activity resolves before starting it, so they do nothing instead of
 * throwing when no handler exists. The image loaders differ in disk cache strategy and in the
 * target or transformation they use.
 */
package com.albedor.dogryapp.utills

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.marcinmoskala.kotlinpreferences.PreferenceHolder

/**
 * The safe cast yields null instead of throwing if the service is not a ConnectivityManager.
 */
val Context.connectivityManager: ConnectivityManager?
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

/**
 * Null when there is no manager or no active network; true also while the network is still
 * connecting.
 */
val Context.isConnected: Boolean?
    get() = connectivityManager?.activeNetworkInfo?.isConnectedOrConnecting

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

val Context.alarmManager: AlarmManager
    get() = getSystemService(Context.ALARM_SERVICE) as AlarmManager

fun Context.getInflater(): LayoutInflater = LayoutInflater.from(this)

fun Context.getAppOpsManager(): AppOpsManager {
    return getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
}

fun Context.getStatsManager(): UsageStatsManager {
    return getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
}

/**
 * Any throwable from reading the setting is reported as airplane mode off.
 */
val Context.isAirplaneModeOn: Boolean
    get() = try {
        Settings.System.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    } catch (throwable: Throwable) {
        false
    }

fun Context.openUrl(url: String?) {
    // A null or blank URL returns without starting anything.
    val url = if (url?.isNotBlank() == true) url else return
    // The intent is started only if some activity resolves it, so a missing browser leaves the
    // call silent. NO_HISTORY keeps the opened activity off the back stack once the user leaves
    // it.
    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        flags = Intent.FLAG_ACTIVITY_NO_HISTORY
    }.takeIf { it.resolveActivity(packageManager) != null }?.let {
        startActivity(it)
    }
}

fun Context.installApp(pkg: String?) {
    // Without a store app this does nothing instead of throwing.
    try {
        startActivity(Intent.getIntentOld("market://details?id=$pkg"))
    } catch (e: ActivityNotFoundException) {
    }
}

fun Context.startApp(pkg: String) {
    // getLaunchIntentForPackage gives null for an app that is not installed or has no launcher
    // entry, and then nothing is started.
    packageManager.getLaunchIntentForPackage(pkg).takeIf {
        it?.resolveActivity(packageManager) != null
    }?.let {
        startActivity(it)
    }
}

/**
 * alternative receives the same package name and runs only when no launch intent resolves.
 */
fun Context.startAppOrElse(pkg: String, alternative: (pkg: String) -> Unit) {
    packageManager.getLaunchIntentForPackage(pkg).takeIf {
        it?.resolveActivity(packageManager) != null
    }?.let {
        startActivity(it)
    } ?: alternative(pkg)
}

/**
 * Logs only in debug builds with testingMode off, tagged with the receiver's simple class name.
 */
fun Any.info(string: String) {
    if (BuildConfigHelper.isDebugBuild() && !PreferenceHolder.testingMode) {
        Log.i(this::class.java.simpleName, string)
    }
}

fun info(loggerData: String) {
    if (BuildConfigHelper.isDebugBuild() && !PreferenceHolder.testingMode) {
        Log.i("Top-level", loggerData)
    }
}

fun EditText.setErrorId(@StringRes errorId: Int?) {
    // A null id clears the error shown on the field.
    error = errorId?.let { context.getString(it) }
}

fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) view = View(this)
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/* IMAGE LOADING */
fun ImageView.loadImage(photoUrl: String?) {
    // A null URL leaves whatever the view already shows.
    if (photoUrl == null) return
    // While the tutorial is running, the string is parsed into a Uri before loading; otherwise the
    // plain string is passed.
    Glide.with(context).load(if (TutorialRepository.isRunning()) Uri.parse(photoUrl) else photoUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this)
}

fun ImageView.loadImage(photoUrl: String?, @DrawableRes resourceOnError: Int) {
    // Unlike the one-argument overload, a null URL is replaced by an empty string, so the request
    // still runs and resourceOnError can be shown.
    Glide.with(context).load(photoUrl ?: "").error(resourceOnError).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this)
}

fun ImageView.loadGrayscale(url: String?) {
    Glide.with(context).load(url).transform(GreyscaleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this)
}

fun ImageView.loadImageRounded(photoUrl: String?) {
    // Loaded as a bitmap, center-cropped, with the transformed result cached, then delivered to a
    // BitmapImageCropRound target instead of being set directly.
    Glide.with(context)
            .load(if (TutorialRepository.isRunning()) Uri.parse(photoUrl) else photoUrl)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .centerCrop()
            .into(BitmapImageCropRound(this))
}

fun ImageView.loadImageMatchHeight(photoUrl: String?) {
    // Caches both source and result on disk and delivers the bitmap to a BitmapImageMatchHeight
    // target.
    Glide.with(context)
            .load(photoUrl)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(BitmapImageMatchHeight(this))
}
