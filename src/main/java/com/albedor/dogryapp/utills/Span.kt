package com.albedor.dogryapp.utills

import android.os.Build
import android.text.SpannableStringBuilder

fun span(init: Span.() -> Unit): Span {
    val span = Span()
    span.init()
    return span
}

fun getColor(colorId: Int): Int {
    // Context.getColor exists from API 23; older versions fall back to the deprecated Resources
    // call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        globalContext.getColor(colorId)
    } else {
        @Suppress("DEPRECATION")
        globalContext.resources.getColor(colorId)
    }
}

/**
 * Rebuilds through SpannableStringBuilder on each hit so spans in the replacement and surrounding
 * text are kept.
 */
fun CharSequence.replaceSpannable(match: String, replacement: CharSequence) : CharSequence {
    var index = indexOf(match)
    var result: CharSequence = this
    // Keep replacing while there is something to replace
    while (index >= 0) {
        val b = SpannableStringBuilder()
        val prefix = result.subSequence(0, index)
        val suffix = result.subSequence(index + match.length, result.length)
        b.append(prefix)
        b.append(replacement)
        b.append(suffix)
        result = b
        index = result.indexOf(match)
    }
    return result
}
