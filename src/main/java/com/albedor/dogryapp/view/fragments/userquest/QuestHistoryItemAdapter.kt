/*
 * Binds one finished-level history record to a quest-history row, showing the points and
 * experience gained and a formatted date. The row layout is item_quest_history, and the view
 * holder looks up its three text views by id.
 */
package com.albedor.dogryapp.view.fragments.userquest

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.AppLevelFinished
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.view.pretty
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter

class QuestHistoryItemAdapter(private val history: AppLevelFinished, private val clicked: (Quest) -> Unit) : ItemAdapter<QuestHistoryItemAdapter.ViewHolder>(R.layout.item_quest_history) {
    
    override fun onCreateViewHolder(itemView: View, parent: ViewGroup) = ViewHolder(itemView)
    
    override fun ViewHolder.onBindViewHolder() {
        // Only positive amounts are written, so 15 shows as "+15". For zero or less the text is
        // empty.
        if (history.points > 0)
            pointsAddedView.text = "+${history.points}"
        else
            pointsAddedView.text = ""
        // Experience follows the same rule as points, so a gain of 40 reads "+40". Zero or less
        // writes an empty string, which also clears any text left from an earlier bind when the
        // row is reused.
        if (history.exp > 0)
            expAddedView.text = "+${history.exp}"
        else
            expAddedView.text = ""
        dateView.text = history.date.pretty()
    }
    
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        
        val pointsAddedView: TextView by bindView(R.id.pointsAddedView)
        val expAddedView: TextView by bindView(R.id.expAddedView)
        val dateView: TextView by bindView(R.id.dateView)
    }
    
}
