/*
 * Custom frame layout that inflates a row with a title, a subtitle and a small image, and exposes
 * them as properties. Styled XML attributes fill these in during construction. Later assignments
 * to title or subtitle go straight to the inner text views. The image can be set by resource id or
 * loaded from a URL.
 */
package com.albedor.dogryapp.view.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.utills.loadImage
import com.albedor.gamekitapp2.R
import kotlin.properties.Delegates

open class AppView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The observable's initial empty value does not call the handler; only assignments, such as
     * those in init, write to titleView.
     */
    var title: CharSequence by Delegates.observable<CharSequence>("") {
        _, _, new -> titleView.text = new
    }
    // A null subtitle hides the subtitle line and shows the title larger
    var subtitle: CharSequence? by Delegates.observable<CharSequence?>("") {
        _, _, new ->
        var size = 18f
        if (new == null) subtitleView.visibility = View.GONE
        else {
            // When text is present the title shrinks to 14sp; for example, init sets an empty
            // string when no attribute is given, which keeps the subtitle visible and the title at
            // 14sp.
            size = 14f
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = new
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * view.value is read while the bindView delegates below are built, so the layout is inflated
     * during construction, with no parent.
     */
    private val view = lazy { inflate(context, com.albedor.dogryapp.R.layout.view_app, null) }
    internal val titleView by view.value.bindView<TextView>(R.id.titleView)
    internal val subtitleView by view.value.bindView<TextView>(com.albedor.dogryapp.R.id.subtitleView)
    private val smallImageView by view.value.bindView<ImageView>(com.albedor.dogryapp.R.id.smallImageView)

    /**
     * This runs after every delegate above exists, so the setter handlers can reach the bound
     * views; it must stay below those declarations.
     */
    init {
        context.theme.obtainStyledAttributes(attrs, com.albedor.dogryapp.R.styleable.AppView, defStyleAttr, defStyleAttr).run {
            try {
                title = getText(com.albedor.dogryapp.R.styleable.AppView_appTitle)?.toString() ?: ""
                subtitle = getText(com.albedor.dogryapp.R.styleable.AppView_appSubtitle)?.toString() ?: ""
                subtitleView.setSingleLine(getBoolean(com.albedor.dogryapp.R.styleable.AppView_appSubtitleSingleLine, true))
                smallImageView.setImageResource(getResourceId(com.albedor.dogryapp.R.styleable.AppView_appImage, com.albedor.dogryapp.R.mipmap.ic_launcher))
            } finally {
                // Recycling in finally releases the typed array even if reading an attribute
                // throws.
                recycle()
            }
        }

        // The layout was inflated without a parent, so it only appears once it is added here as a
        // child.
        addView(view.value)
    }

    fun setImage(id: Int) {
        smallImageView.setImageResource(id)
    }

    fun loadImage(url: String?) {
        // A null URL leaves the current image unchanged.
        if (url == null) return
        smallImageView.loadImage(url)
    }

    fun setForGoalView() {
        // The changes are queued on the view's message loop rather than applied at once; the title
        // is removed from the layout, while the image keeps its space.
        view.value.post {
            titleView.visibility = View.GONE
            smallImageView.visibility = View.INVISIBLE
        }
    }
}
