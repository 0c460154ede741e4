/*
 * Binds one quest's goalPay data into a single goal_pay row and passes the whole quest to the
 * callback when the row is tapped. Binding copies the name, the parsed description and the icon
 * into the holder's app view.
 */
package com.albedor.dogryapp.view.fragments.userquests

import android.view.View
import android.view.ViewGroup

import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.utills.bindView
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.views.GoalPayAppView

class GoalPayItemAdapter(private val userQuest: UserQuest,
                         private val clicked: (UserQuest) -> Unit
) : ItemAdapter<GoalPayItemAdapter.ViewHolder>(R.layout.goal_pay) {

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup) = ViewHolder(itemView)

    override fun ViewHolder.onBindViewHolder() {
        // The !! throws during binding if the quest has no goalPay, so this adapter needs a quest
        // that has one.
        val goalPay = userQuest.goalPay!!
        appView.title = goalPay.name
        appView.subtitle = goalPay.getParsedDescription()
        appView.loadImage(goalPay.imageIcon)
        itemView.setOnClickListener { clicked(userQuest) }
    }


    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val appView by bindView<GoalPayAppView>(com.albedor.gamekitapp2.R.id.appView)
    }
}
