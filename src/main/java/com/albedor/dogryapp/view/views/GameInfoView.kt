/*
 * Custom frame layout showing a game's title, subtitle, small image and an optional tappable
 * extend label. Construction follows the same order as AppView: the layout is inflated while the
 * delegates are built, styled attributes are read in init, and the layout is then added as a
 * child. Text properties forward to their views on assignment, and onExtend attaches the click
 * handler.
 */
package com.albedor.dogryapp.view.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.utills.visible
import com.albedor.gamekitapp2.R
import kotlin.properties.Delegates

class GameInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    var title: CharSequence by Delegates.observable<CharSequence>("") {
        _, _, new -> titleView.text = new
    }
    var subtitle: CharSequence by Delegates.observable<CharSequence>("") {
        _, _, new -> subtitleView.text = new
    }
    var extendText: CharSequence by Delegates.observable<CharSequence>("") {
        _, _, new -> extendView.text = new
    }
    /**
     * The default empty lambda is never attached; only an assignment sets a listener, and each
     * assignment replaces the previous one. The listener calls the captured lambda, so it runs the
     * value assigned at that time.
     */
    var onExtend: () -> Unit by Delegates.observable<() -> Unit>({}) {
        _, _, new -> extendView.setOnClickListener { new.invoke() }
    }

    private val view = lazy { inflate(context, com.albedor.dogryapp.R.layout.view_game_info, null) }
    internal val titleView by view.value.bindView<TextView>(R.id.titleView)
    internal val subtitleView by view.value.bindView<TextView>(com.albedor.dogryapp.R.id.subtitleView)
    private val smallImageView by view.value.bindView<ImageView>(com.albedor.dogryapp.R.id.smallImageView)
    internal val extendView by view.value.bindView<TextView>(com.albedor.dogryapp.R.id.extendView)

    init {
        // Init must follow the bound-view declarations so that the setters' handlers find
        // initialized views.
        context.theme.obtainStyledAttributes(attrs, com.albedor.dogryapp.R.styleable.GameInfoView, defStyleAttr, defStyleAttr).run {
            try {
                title = getText(com.albedor.dogryapp.R.styleable.GameInfoView_gameTitle)?.toString() ?: ""
                subtitle = getText(com.albedor.dogryapp.R.styleable.GameInfoView_gameSubtitle)?.toString() ?: ""
                smallImageView.setImageResource(getResourceId(com.albedor.dogryapp.R.styleable.GameInfoView_gameImage, com.albedor.dogryapp.R.mipmap.ic_launcher))
                // The attribute defaults to false, so the extend label starts hidden unless the
                // XML enables it; setExtendVisibility can change it later.
                extendView.visible = getBoolean(com.albedor.dogryapp.R.styleable.GameInfoView_gameExtendVisible, false)
            } finally {
                // Recycling in finally frees the typed array even when a read throws.
                recycle()
            }
        }

        addView(view.value)
    }

    fun setExtendVisibility(visible: Boolean) {
        extendView.visible = visible
    }
}
