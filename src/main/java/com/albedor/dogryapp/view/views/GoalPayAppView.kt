/*
 * Builds a compound view from an inflated layout with a title, an optional HTML subtitle and a
 * small image. XML attributes fill these first, and the title, subtitle and image setters change
 * them later. Setting the subtitle toggles its visibility and resizes the title. Its HTML passes
 * through the nested tag handler, which turns expcolor and ptscolor runs into bold colored text.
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
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.albedor.dogryapp.App
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.utills.loadImage

import kotlin.properties.Delegates

import org.xml.sax.XMLReader

class GoalPayAppView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with no parent on first access, which here is the title assignment in init; addView
     * attaches it at the end of init.
     */
    private val view by lazy { inflate(context, R.layout.view_app_goalview, null) }
    internal val titleView by view.bindView<TextView>(com.albedor.gamekitapp2.R.id.titleView)
    internal val subtitleView by view.bindView<TextView>(R.id.subtitleView)
    private val smallImageView by view.bindView<ImageView>(R.id.smallImageView)

    var title: CharSequence by Delegates.observable("") { prop, old, value ->
        titleView.text = value
    }

    /**
     * The observer runs only on assignment, not for the initial empty string. Null hides the
     * subtitle and sets the title to 18sp. Any other value, even an empty string, shows the
     * subtitle and sets the title to 14sp. Since init falls back to an empty string, the subtitle
     * starts visible.
     */
    var subtitle: CharSequence? by Delegates.observable("") { prop, old, value ->
        var textSize = 18f
        if (value == null) {
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = Html.fromHtml(value.toString(), null, GoalPayTagHandler())
            textSize = 14f
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    init {
        val attrArray = context.theme.obtainStyledAttributes(attrs, R.styleable.AppView, defStyleAttr, defStyleAttr)
        try {
            title = attrArray.getText(R.styleable.AppView_appTitle)?.toString() ?: ""
            subtitle = attrArray.getText(R.styleable.AppView_appSubtitle)?.toString() ?: ""

            // Falls back to the launcher icon when no appImage attribute is given.
            val id = attrArray.getResourceId(R.styleable.AppView_appImage, R.mipmap.ic_launcher)
            smallImageView.setImageResource(id)
        } finally {
            attrArray.recycle()
        }

        addView(view)
    }

    fun setImage(id: Int) {
        smallImageView.setImageResource(id)
    }

    /**
     * A null URL leaves whatever image is already shown.
     */
    fun loadImage(url: String?) {
        if (url == null)
            return
        smallImageView.loadImage(url)
    }

    class GoalPayTagHandler : Html.TagHandler {

        /**
         * Html.fromHtml calls this for tags it does not handle itself; tags other than expcolor
         * and ptscolor are ignored.
         */
        override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
            if (output == null)
                return
            val color = when (tag) {
                "expcolor" -> ContextCompat.getColor(App.instance, R.color.level)
                "ptscolor" -> ContextCompat.getColor(App.instance, R.color.colorAccent)
                else -> return
            }

            // An opening tag leaves a zero-length marker at the current end of the output, found
            // again when the closing tag arrives.
            if (opening) {
                output.setSpan(ForegroundColorSpan(color), output.length, output.length, Spanned.SPAN_MARK_MARK)
            } else {
                // A closing tag with no open marker leaves where null, so no style is applied.
                var where: Int? = null
                getLast(output)?.let { mark ->
                    where = output.getSpanStart(mark)
                    output.removeSpan(mark)
                }
                where?.let {
                    // For "<expcolor>120</expcolor> XP" the marker sits at 0 and the close arrives
                    // at length 3, so color and bold cover 0..3.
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
                // Walks the array from its end and returns the first span still flagged
                // SPAN_MARK_MARK; the color applied comes from the closing tag, not from the
                // marker.
                for (cnt in size downTo 1) {
                    if (text.getSpanFlags(get(cnt - 1)) == Spannable.SPAN_MARK_MARK) {
                        return get(cnt - 1)
                    }
                }
            }

            return null
        }
    }
}
