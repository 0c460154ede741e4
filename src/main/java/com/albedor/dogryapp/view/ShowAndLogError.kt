package com.albedor.dogryapp.view

import android.app.Activity
import android.content.Context

import com.albedor.dogryapp.R
import com.albedor.dogryapp.network.providers.ApiError
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.toast
import com.albedor.dogryapp.view.activities.showHunterNegativeSnack
import com.google.firebase.crashlytics.FirebaseCrashlytics

import retrofit2.HttpException

/**
 * Records every error to Crashlytics wrapped with the user id, then picks a message for the user
 * by error type: an ApiError shows its messageKey unchanged; a DisplayError shows its resource
 * string; an HttpException in the 400 to 499 range shows the raw error body, and any other status
 * shows the generic HTTP text. HttpException and unknown errors are also recorded a second time
 * unwrapped. If the chosen message is null, nothing is shown. An Activity gets a snackbar and any
 * other Context gets a toast.
 */
fun Context.showAndLogError(e: Throwable) {
    val exc = HunterErrorWrap(e, CommonPrefs.userId)
    FirebaseCrashlytics.getInstance().recordException(exc)
    val hunterMessage = when (e) {
        is ApiError -> {
            e.messageKey
        }
        is DisplayError -> getString(e.stringId)
        is HttpException -> {
            logOrSendError(e)
            if (e.code() !in 400..499)
                getString(R.string.http_error) else e.response()?.errorBody()?.string()
        }
        else -> {
            logOrSendError(e)
            getString(R.string.unknown_error)
        }
    }

    hunterMessage?.apply {
        if (this@showAndLogError is Activity) {
            this@showAndLogError.showHunterNegativeSnack(this)
        } else {
            this@showAndLogError.toast(this)
        }
    }
}

/**
 * Tries the normalized key as a resource name, then the raw key, then falls back to the key text
 * itself. For example, "Invalid Email" is looked up first as "invalid_email". An exception during
 * lookup also returns the key.
 */
fun Context.getResourceStringByKeyFromApiError(messageKey: String?): String? {
    if (messageKey == null || messageKey.isEmpty()) {
        return null
    }

    return try {
        getStringResourceByName(messageKey.keyToResourceNameProcessing())
                ?: getStringResourceByName(messageKey) ?: messageKey
    } catch (e: Throwable) {
        messageKey
    }
}

/**
 * Spaces become underscores, letters are lowercased and everything except a to z and underscore is
 * dropped, so "Code 42 Bad" becomes "code__bad".
 */
private fun String.keyToResourceNameProcessing(): String {
    return this.replace(" ", "_")
            .asSequence()
            .map { it.toLowerCase() }
            .filter { it == '_' || it in 'a'..'z' }
            .joinToString(separator = "")
}

fun Context.getStringResourceByName(stringKey: String): String? {
    // getIdentifier returns 0 when no string with this name exists, and that case maps to null.
    val resId = resources.getIdentifier(stringKey, "string", packageName)
    return if (resId == 0) {
        null
    } else {
        getString(resId)
    }

}


/**
 * Records the throwable as is, without the user or device id added by HunterErrorWrap.
 */
fun logOrSendError(e: Throwable) {
    FirebaseCrashlytics.getInstance().recordException(e)
}
