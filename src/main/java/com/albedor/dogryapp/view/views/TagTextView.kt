/*
 * Text view that treats any text given through setText as HTML, so colorpts, colorexp and
 * colortime tags become bold colored runs. Each constructor reads an optional tagText attribute
 * into unformattedText, whose setter passes it to setText. The overridden setText then parses it
 * with the nested tag handler. At an opening tag, that handler leaves a zero-length marker span;
 * at the closing tag, it replaces the marker with color and bold spans.
 */
package com.albedor.dogryapp.view.views

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.albedor.dogryapp.App
import com.albedor.dogryapp.R

import org.xml.sax.XMLReader

class TagTextView : TextView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setAttrs(attrs)
    }

    fun setAttrs(attrs: AttributeSet?) {
        // Without an attribute set nothing is read.
        attrs ?: return
        val attrArray = context.theme.obtainStyledAttributes(attrs, R.styleable.Tags, 0, 0)
        unformattedText = attrArray.getString(R.styleable.Tags_tagText)
        attrArray.recycle()
    }

    /**
     * Keeps the raw markup, while the displayed text is the parsed result.
     */
    var unformattedText: String? = null
        set(value) {
            field = value
            text = value
        }

    /**
     * The single-argument setText also routes here, so plain assignments get parsed too. Null
     * becomes an empty string, and toString drops any spans on the incoming text before parsing.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(Html.fromHtml(text?.toString() ?: "", null, PtsExpTagHandler()), type)
    }

    class PtsExpTagHandler : Html.TagHandler {

        override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
            if (output == null)
                return
            // Unknown tags return early and add no span.
            val color = when (tag) {
                "colorpts" -> ContextCompat.getColor(App.instance, R.color.lucidColorPts)
                "colorexp" -> ContextCompat.getColor(App.instance, R.color.lucidColorExp)
                "colortime" -> ContextCompat.getColor(App.instance, R.color.lucidColorTime)
                else -> return
            }

            if (opening) {
                output.setSpan(ForegroundColorSpan(color), output.length, output.length, Spanned.SPAN_MARK_MARK)
            } else {
                // If no open marker is found, where stays null and the closing tag adds no style.
                var where: Int? = null
                getLast(output)?.let { mark ->
                    where = output.getSpanStart(mark)
                    output.removeSpan(mark)
                }
                where?.let {
                    // Color and bold run from the marker's start to the current end; for "Got
                    // <colorpts>5</colorpts>" that is 4..5.
                    output.setSpan(ForegroundColorSpan(color), it, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    output.setSpan(StyleSpan(Typeface.BOLD), it, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // Finds the most recent marker span left by an opening tag
        private fun getLast(text: Editable): Any? {
            val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            spans.run {
                if (size == 0) {
                    return null
                }
                for (cnt in size downTo 1) {
                    // Only spans still flagged SPAN_MARK_MARK count as open markers; closed runs
                    // carry EXCLUSIVE_EXCLUSIVE.
                    if (text.getSpanFlags(get(cnt - 1)) == Spannable.SPAN_MARK_MARK) {
                        return get(cnt - 1)
                    }
                }
            }

            return null
        }
    }
}
