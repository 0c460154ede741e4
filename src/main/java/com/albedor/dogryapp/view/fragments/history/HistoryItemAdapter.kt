/*
 * Binds one finished level to an item_history row. The name, the formatted date and the icon go
 * into an AppView. Points and experience go into two labels, each hidden when its amount is zero.
 * The fragment creates one instance per history entry, and its ViewHolder finds the three child
 * views by id.
 */
package com.albedor.dogryapp.view.fragments.history

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.pretty
import com.albedor.dogryapp.view.views.AppView

class HistoryItemAdapter(private val history: LevelFinished) : ItemAdapter<HistoryItemAdapter.ViewHolder>(R.layout.item_history) {

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup) = ViewHolder(itemView)

    override fun ViewHolder.onBindViewHolder() {
        appView.title = history.name
        appView.subtitle = history.date.pretty()
        appView.loadImage(history.icon)
        // A zero amount hides that label and any other shows it; its text is still filled in
        // below.
        if(history.points == 0){
            pointsView.visibility = View.GONE
        } else {
            pointsView.visibility = View.VISIBLE
        }
        if(history.exp == 0){
            expView.visibility = View.GONE
        } else {
            expView.visibility = View.VISIBLE
        }
        // The pts string holds a {pts} placeholder, which is replaced by the number; for example,
        // 15 points puts 15 where the placeholder was.
        pointsView.text = itemView.context.getString(R.string.pts).replace("{pts}", history.points.toString())
        // This uses the same placeholder scheme with {exp}, so a hidden label still gets text such
        // as the one for 0.
        expView.text = itemView.context.getString(R.string.exp).replace("{exp}", history.exp.toString())
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val appView by bindView<AppView>(com.albedor.gamekitapp2.R.id.appView)
        val pointsView by bindView<TextView>(R.id.pointsView)
        val expView by bindView<TextView>(R.id.expView)
    }
}
