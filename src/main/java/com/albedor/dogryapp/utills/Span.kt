package com.albedor.dogryapp.utills

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.annotation.ColorRes

fun span(init: Span.() -> Unit): Span {
    val span = Span()
    span.init()
    return span
}

/**
 * Builds styled text: `+"text"` appends, and each style covers what its block appends, so styles
 * nest.
 */
class Span {
    private val builder = SpannableStringBuilder()

    operator fun String.unaryPlus() {
        builder.append(this)
    }

    fun foregroundColor(@ColorRes colorId: Int, init: Span.() -> Unit) =
            wrap(ForegroundColorSpan(getColor(colorId)), init)

    fun bold(init: Span.() -> Unit) = wrap(StyleSpan(Typeface.BOLD), init)

    /**
     * Clickable text that keeps its own colour and gets no underline, unlike a default link. It
     * reacts only in a TextView with a link movement method.
     */
    fun normalClickable(action: () -> Unit, init: Span.() -> Unit) = wrap(object : ClickableSpan() {
        override fun onClick(widget: View) = action()

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }, init)

    fun build(): Spannable = builder

    private fun wrap(what: Any, init: Span.() -> Unit) {
        val start = builder.length
        init()
        builder.setSpan(what, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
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
        // Searches on after the inserted replacement, which may hold the match itself.
        index = result.indexOf(match, prefix.length + replacement.length)
    }
    return result
}
