/*
 * Collects small standalone view helpers that share no state: time and duration formatting for
 * display, clearing a fragment container, and wrappers that route thrown errors to logOrSendError
 * or forward page selections.
 */
package com.albedor.dogryapp.view

import android.app.job.JobScheduler
import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.jodatime.now
import org.joda.time.DateTime
import org.ocpsoft.prettytime.PrettyTime

inline val Context.jobScheduler
    get() = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

fun DateTime.pretty(): String {
    // Dates within the last week get relative wording from PrettyTime; older ones get an absolute
    // date pattern.
    return if (this.isAfter(now.minusWeeks(1))) {
        val prettyTime = PrettyTime()
        prettyTime.formatUnrounded(this.toDate())
    } else {
        this.toString("dd.MM.YYYY - HH:mm")
    }
}

fun Context.formatPrettyDuration(secs: Int) =
        prettyDuration(secs, getString(R.string.sec), getString(R.string.min))

/**
 * Splits the input into whole minutes and leftover seconds recursively, e.g. 125 gives 125 % 60 =
 * 5, then 120 yields "2 min" and 5 yields "5 s", joined as "2 min 5 s".
 */
fun prettyDuration(secs: Int, secStr: String = "{sec} s", minStr: String = "{min} min"): String {
    if (secs < 0) throw Error("Time cannot be smaller then zero! It is " + secs)
    return if (secs < 60) secStr.replace("{sec}", secs.toString())
    else {
        val secsLeft = secs % 60
        if (secsLeft == 0) minStr.replace("{min}", (secs / 60).toString())
        else "${prettyDuration(secs - secsLeft, secStr, minStr)} ${prettyDuration(secsLeft, secStr, minStr)}"
    }
}

/**
 * Unix time in whole seconds, with milliseconds truncated.
 */
fun getTimestamp(): Long = System.currentTimeMillis() / 1000

fun FrameLayout.cleanFromFragments(supportFragmentManager: FragmentManager) {
    try {
        // Replacing the content with an empty Fragment removes whatever fragment the container
        // held.
        supportFragmentManager.beginTransaction().replace(this.id, Fragment()).commit()
    } catch (_: IllegalStateException) {
        // Commit not possible in the current state; leave the container as it is
    }
}

inline fun logErrors(f: () -> Unit) {
    try {
        f()
    } catch (e: Throwable) {
        logOrSendError(e)
    }
}

/**
 * Only selection events reach function; scroll callbacks do nothing.
 */
inline fun ViewPager.onPageSelected(crossinline function: (Int) -> Unit) {
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            function(position)
        }
    })
}
