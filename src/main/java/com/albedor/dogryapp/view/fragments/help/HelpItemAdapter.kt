/*
 * Renders one help entry as a collapsible row whose title and text are set on every bind. Tapping
 * the row toggles a dark background, an up or down arrow and the extra description view.
 */
package com.albedor.dogryapp.view.fragments.help

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.HelpPoint
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.utills.visible
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter

import kotlin.properties.Delegates

class HelpItemAdapter(
    private val item: HelpPoint
) : ItemAdapter<HelpItemAdapter.ViewHolder>(R.layout.item_help) {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val context: Context = itemView.context

        val itemHelpView by bindView<View>(R.id.itemHelpView)
        val arrowImage by bindView<ImageView>(R.id.arrowImage)

        val titleView by bindView<TextView>(com.albedor.gamekitapp2.R.id.titleView)
        val textView by bindView<TextView>(com.albedor.gamekitapp2.R.id.textView)
        val extraDescriptionView by bindView<View>(R.id.extraDescriptionView)
    }

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup): ViewHolder = ViewHolder(itemView)

    override fun ViewHolder.onBindViewHolder() {
        // A fresh observable for each bind; its callback applies the expanded or collapsed look on
        // every assignment.
        var extended: Boolean by Delegates.observable(false) { _, _, expanded ->
            val color = if (expanded) "#1E232F" else "#00000000"
            itemHelpView.setBackgroundColor(Color.parseColor(color))

            val arrowImageId = if (expanded) R.drawable.arrow_up else R.drawable.arrow_down
            arrowImage.setImageResource(arrowImageId)

            extraDescriptionView.visible = expanded
        }

        // Assigning false runs the callback, which resets a recycled row to collapsed before it
        // shows a new item.
        extended = false

        titleView.setText(item.titleId)
        textView.setText(item.textId)

        // The listener is replaced on each bind and toggles only the state local to that bind.
        itemHelpView.setOnClickListener {
            extended = !extended
        }
    }
}
