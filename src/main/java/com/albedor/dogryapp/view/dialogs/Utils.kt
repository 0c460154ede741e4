/*
 * Dims whatever lies behind an activity's window to 0.7 darkness.
 */
package com.albedor.dogryapp.view.dialogs

import android.app.Activity
import android.view.WindowManager

fun Activity.makeSurroundingDarker() {
    window.attributes.dimAmount = 0.7f
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
}
