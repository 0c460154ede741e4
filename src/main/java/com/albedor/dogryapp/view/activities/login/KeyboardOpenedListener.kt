/*
 * Detects the soft keyboard opening or closing by comparing the root view's height with the
 * visible display frame on every global layout pass. startListening registers it and
 * removeListener detaches it. The callback fires only when the computed state differs from open,
 * which then stores the new state.
 */
package com.albedor.dogryapp.view.activities.login

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class KeyboardOpenedListener(activity: Activity,
                             var open: Boolean,
                             private var callback: (Boolean) -> Unit) :
        ViewTreeObserver.OnGlobalLayoutListener {

    private val rootView: View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private var screenDensity = activity.resources.displayMetrics.density

    fun startListening() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val windowVisibleDisplayFrame = Rect()
        rootView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
        // Pixels hidden below the visible frame; dividing by density gives dp, so 600px at density
        // 2 is 300dp, which counts as open.
        val heightDiff = rootView.rootView.height - (windowVisibleDisplayFrame.bottom - windowVisibleDisplayFrame.top)
        // The keyboard is considered open when it hides more than 200dp of the screen
        with (heightDiff / screenDensity > 200) {
            if (open != this) callback(this)
            open = this
        }
    }

    fun removeListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
