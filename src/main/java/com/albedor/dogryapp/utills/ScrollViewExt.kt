/*
 * Smooth-scrolls until the last child's bottom plus the bottom padding reaches the visible bottom.
 */
package com.albedor.dogryapp.utills

import android.widget.ScrollView

fun ScrollView.scrollToBottom() {
    val diff: Int = getChildAt(childCount - 1).getBottom() + paddingBottom - (scrollY + height)
    smoothScrollBy(0, diff)
}
