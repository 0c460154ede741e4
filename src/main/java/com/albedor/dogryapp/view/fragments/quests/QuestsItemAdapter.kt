/*
 * Binds one quest into an item_quest row: the name and icon go into the AppView, along with the
 * description, points label, optional video and preview image. Tapping the row passes the quest to
 * the clicked callback, which QuestsFragment wires to presenter.onPlayClicked.
 */
package com.albedor.dogryapp.view.fragments.quests

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.utills.loadImage
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.views.AppView
import com.marcinmoskala.videoplayview.VideoPlayView

class QuestsItemAdapter(
    private val quest: Quest,
    private val clicked: (Quest) -> Unit
) : ItemAdapter<QuestsItemAdapter.ViewHolder>(R.layout.item_quest) {

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup): ViewHolder =
        ViewHolder(itemView)

    override fun ViewHolder.onBindViewHolder() {
        val context = itemView.context
        appView.title = quest.name
        // The subtitle is cleared on every bind, so a recycled row keeps none from an earlier
        // quest.
        appView.subtitle = null
        appView.loadImage(quest.icon)
        descriptionView.text = quest.description
        // Set on each bind, so a recycled holder reports the quest it currently shows.
        itemView.setOnClickListener { clicked(quest) }
        labelView.text = quest.pointsLabelKey
        // A null or blank videoUrl clears the video URL; the preview image loads either way.
        videoView.setVideoUrl(quest.videoUrl?.takeIf { it.isNotBlank() })
        videoView.imageView.loadImage(quest.imageUrl)
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val appView: AppView by bindView(com.albedor.gamekitapp2.R.id.appView)
        val videoView: VideoPlayView by bindView(com.albedor.gamekitapp2.R.id.videoView)
        val descriptionView: TextView by bindView(com.albedor.gamekitapp2.R.id.descriptionView)
        val labelView: TextView by bindView(com.albedor.gamekitapp2.R.id.labelView)
    }
}
