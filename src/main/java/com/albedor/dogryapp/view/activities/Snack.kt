/*
 * Queues snackbars through one shared list so only the head is on screen. Green positive and red
 * negative variants are built on a custom layout. Each snack goes through showNext, which
 * registers a dismissal callback that shows the next queued snack.
 */
package com.albedor.dogryapp.view.activities

import android.app.Activity
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.getColor
import com.albedor.dogryapp.utills.getInflater
import com.google.android.material.snackbar.Snackbar

/**
 * The head is the snack currently displayed; the list is shared by all callers.
 */
private val snackbarQueue = mutableListOf<Snackbar>()
private val lock = Any()

fun Snackbar.showNext() = synchronized(lock) {
    // remove current snack if it is an infinite one or no longer shown
    snackbarQueue.firstOrNull()?.apply {
        // A head marked indefinite by duration Int.MAX_VALUE never dismisses itself, so a new
        // snack replaces it; a head that is no longer shown is dropped too.
        if (!isShownOrQueued || duration == Int.MAX_VALUE) {
            dismiss()
            snackbarQueue.remove(this)
        }
    }

    // add listener to show next snack in queue
    addCallback(object : Snackbar.Callback() {
        // Inside the object, this is the callback, hence the labelled this@showNext to remove the
        // snack itself.
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            snackbarQueue.remove(this@showNext)
            snackbarQueue.firstOrNull()?.show()
        }
    })

    // add to queue and show if it is the first one
    snackbarQueue.add(this)
    // Shows only when the queue holds exactly this snack. For example, with A still displayed,
    // adding B makes two entries, so B stays hidden until A's callback shows it after A is
    // dismissed.
    snackbarQueue.singleOrNull()?.show()
}

fun Activity.showHunterPositiveSnack(@StringRes textId: Int) {
    getHunterPositiveSnack(this, getString(textId)).showNext()
}

fun Activity.showHunterPositiveSnackIndefinite(@StringRes textId: Int) {
    getHunterPositiveSnack(this, getString(textId)).apply {
        // Replaces the LENGTH_LONG set at creation; showNext treats this value as indefinite.
        duration = Int.MAX_VALUE
        showNext()
    }
}

private fun getHunterPositiveSnack(activity: Activity, text: String): Snackbar {
    val contentView = activity.findViewById<View>(android.R.id.content)
    return Snackbar.make(contentView, text, Snackbar.LENGTH_LONG)
        .color(R.color.green)
        .hunterSnack(text, android.R.color.white)
}

fun Activity.showHunterNegativeSnack(text: String) {
    getHunterNegativeSnack(this, text).showNext()
}

fun Activity.showHunterNegativeSnack(@StringRes textId: Int) {
    getHunterNegativeSnack(this, getString(textId)).showNext()
}

private fun getHunterNegativeSnack(activity: Activity, text: String): Snackbar {
    val contentView = activity.findViewById<View>(android.R.id.content)
    return Snackbar.make(contentView, text, Snackbar.LENGTH_LONG)
        .color(R.color.error_red)
        .hunterSnack(text, R.color.alertTextRed)
}

private fun Snackbar.color(@ColorRes colorId: Int): Snackbar = apply {
    view.setBackgroundColor(getColor(colorId))
}

private fun Snackbar.hunterSnack(text: String, @ColorRes textColorId: Int): Snackbar {
    return customView(R.layout.snackbar) {
        // The ids are looked up in the inflated custom layout, which is the receiver here.
        val textView = findViewById<TextView>(com.albedor.gamekitapp2.R.id.textView)
        val cancelButton = findViewById<ImageView>(com.albedor.gamekitapp2.R.id.cancelButton)
        textView.text = text
        textView.setTextColor(getColor(textColorId))
        cancelButton.setColorFilter(getColor(textColorId), PorterDuff.Mode.SRC_IN)
        cancelButton.setOnClickListener { dismiss() }
    }
}

private fun Snackbar.customView(@LayoutRes layoutId: Int, init: View.() -> Unit = {}): Snackbar {
    val snackBarLayout = view as Snackbar.SnackbarLayout
    val textView = snackBarLayout.findViewById<TextView>(R.id.snackbar_text)
    // INVISIBLE hides the stock text but keeps its space in the layout.
    textView.visibility = View.INVISIBLE
    val view = context.getInflater().inflate(layoutId, null)
    view.init()
    // Inserted at index 0, ahead of the stock children.
    snackBarLayout.addView(view, 0)
    return this
}
