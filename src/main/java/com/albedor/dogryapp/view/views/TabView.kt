/*
 * Shows a tab label and an indicator line from an inflated layout. The label text and color can be
 * set, and an in-use flag recolors the line azure or darkShadow. Initial text and flag come from
 * XML attributes.
 */
package com.albedor.dogryapp.view.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.albedor.dogryapp.R

import kotlin.Lazy
import kotlin.properties.Delegates

class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val view by lazy { inflate(context, R.layout.view_tab, null) }
    internal val textView by view.bindView<TextView>(R.id.text)
    internal val middleLineView by view.bindView<View>(R.id.middleLineView)

    var text: String by Delegates.observable("") { prop, old, value ->
        textView.text = value
    }

    /**
     * Member extension that the delegates above use to find child views lazily inside the inflated
     * layout.
     */
    fun <T : View> View.bindView(viewId: Int): Lazy<T> = lazy { this@bindView.findViewById<T>(viewId) }

    fun setColor(color: Int) {
        textView.setTextColor(color)
    }

    var inUse: Boolean by Delegates.observable(false) { prop, old, value ->
        middleLineView.setBackgroundColor(context.resources.getColor(if (value) R.color.azure else R.color.darkShadow))
    }

    init {
        val attrArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TabView, defStyleAttr, defStyleAttr)
        try {
            text = attrArray.getText(R.styleable.TabView_tabText)?.toString() ?: ""
            // Observable delegates fire on every assignment, so even the default false paints the
            // line here.
            inUse = attrArray.getBoolean(R.styleable.TabView_tabInUse, false)
        } finally {
            attrArray.recycle()
        }

        addView(view)
    }
}
