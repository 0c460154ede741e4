/*
 * Logs a throwable, tagged with the receiver's class name, only while
 * BuildConfigHelper.isDebugBuild() is true.
 */
package com.albedor.dogryapp.utills

import android.util.Log

fun Any.logError(error: Throwable) {
    if (BuildConfigHelper.isDebugBuild()) {
        Log.e(this::class.java.simpleName, error.message, error)
    }
}

fun Any.logError(error: Throwable, message: String) {
    if (BuildConfigHelper.isDebugBuild()) {
        Log.e(this::class.java.simpleName, message, error)
    }
}
