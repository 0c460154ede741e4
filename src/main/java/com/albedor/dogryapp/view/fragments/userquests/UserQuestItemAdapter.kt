/*
 * Renders one user quest as an item_game row with its title, a subtitle that depends on its
 * status, and a small image. Tapping the row passes the quest to the click callback.
 */
package com.albedor.dogryapp.view.fragments.userquests

import android.view.View
import android.view.ViewGroup

import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.QuestStatus
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.views.AppView

class UserQuestItemAdapter(private val userQuest: UserQuest,
                           private val clicked: (UserQuest) -> Unit
) : ItemAdapter<UserQuestItemAdapter.ViewHolder>(R.layout.item_game) {

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup) = ViewHolder(itemView)

    override fun ViewHolder.onBindViewHolder() {
        val context = itemView.context
        appView.title = userQuest.title
        // Only Active quests show their own subtitle. Deleted shows the blocked label, and every
        // other status falls back to the completed label.
        appView.subtitle = when (userQuest.status) {
            QuestStatus.Active -> userQuest.getSubtitle(context)
            else -> if (userQuest.status == QuestStatus.Deleted) {
                context.getString(R.string.user_quest_blocked_label)
            } else {
                context.getString(R.string.user_quest_completed_label)
            }
        }
        appView.loadImage(userQuest.smallImageUrl)
        // The listener is set again on every bind, so a recycled row reports this adapter's quest.
        itemView.setOnClickListener { clicked(userQuest) }
    }


    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val appView by bindView<AppView>(com.albedor.gamekitapp2.R.id.appView)
    }
}
