/*
 * Shows the details of one user quest and fills the screen from data the presenter pushes back.
 * The fragment takes the quest passed as an argument and builds a presenter keyed by its id. That
 * presenter then drives the screen through show, finish and moveToQuestsAndShowError. The quest
 * layout is hidden when the view is created and revealed only at the end of show, once the header,
 * goal card, images, history, play button and expiry date are filled in. Pull-to-refresh asks both
 * the presenter and the hosting navigator to reload.
 */
package com.albedor.dogryapp.view.fragments.userquest

import activitystarter.Arg
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.QuestStatus
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.utills.globalContext
import com.albedor.dogryapp.utills.loadImageMatchHeight
import com.albedor.dogryapp.utills.setUpList
import com.albedor.dogryapp.utills.show
import com.albedor.dogryapp.utills.startAppOrElse
import com.albedor.dogryapp.utills.visible
import com.albedor.dogryapp.view.activities.main.HunterNavigator
import com.albedor.dogryapp.view.activities.main.TabItem
import com.albedor.dogryapp.view.activities.showHunterNegativeSnack
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.albedor.dogryapp.view.pretty
import com.albedor.dogryapp.view.views.AppView
import com.albedor.dogryapp.view.views.GameInfoView
import com.albedor.dogryapp.view.views.GoalPayAppView
import com.marcinmoskala.activitystarter.argExtra
import com.marcinmoskala.kotlinandroidviewbindings.bindToSwipeRefresh
import com.user.sdk.events.ScreenName
import org.joda.time.format.DateTimeFormat

@ScreenName(name = UserQuestFragment.SCREEN_NAME)
class UserQuestFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_game), UserQuestView {
    companion object {
        const val SCREEN_NAME = "User quest"
    }

    /**
     * Argument quest: the presenter takes its id and startApp takes its pkg, even though show may
     * later receive a different UserQuest instance.
     */
    @Arg
    val userQuest: UserQuest by argExtra()

    val presenter by presenter { UserQuestPresenter(this, userQuest.id) }

    /**
     * Overrides the view contract so the presenter can start or stop the swipe-refresh spinner.
     */
    override var refresh by bindToSwipeRefresh(com.albedor.gamekitapp2.R.id.questSwipeToRefresh)

    /**
     * Safe cast that yields null when the fragment is detached or the host is not a
     * HunterNavigator, so the refresh listener then skips the navigator call.
     */
    private val navigator get() = activity as? HunterNavigator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // INVISIBLE rather than GONE keeps the layout measured while hiding half-filled content
        // until show finishes.
        requireView().findViewById<RelativeLayout>(R.id.questView).visibility = View.INVISIBLE
        view.findViewById<SwipeRefreshLayout>(R.id.questSwipeToRefresh).setOnRefreshListener {
            presenter.refresh()
            navigator?.onRefreshUserData()
        }
    }

    override fun show(userQuest: UserQuest) {
        requireView().findViewById<AppView>(R.id.appView).title = userQuest.title
        // Only Active quests get a subtitle; any other status sets it to null. context!! needs the
        // fragment attached.
        requireView().findViewById<AppView>(R.id.appView).subtitle =
            userQuest.takeIf { it.status == QuestStatus.Active }?.getSubtitle(context!!)
        requireView().findViewById<AppView>(R.id.appView).loadImage(userQuest.smallImageUrl)

        // With a goal payment the goal card is shown and the app header restyled for it. Without
        // one the card is GONE so it takes no space.
        if (userQuest.goalPay != null) {
            requireView().findViewById<GoalPayAppView>(R.id.goalView).visibility = View.VISIBLE
            requireView().findViewById<GoalPayAppView>(R.id.goalView).title = userQuest.goalPay.name
            requireView().findViewById<GoalPayAppView>(R.id.goalView).subtitle = userQuest.goalPay.getParsedDescription()
            requireView().findViewById<GoalPayAppView>(R.id.goalView).loadImage(userQuest.goalPay.imageIcon)
            requireView().findViewById<AppView>(R.id.appView).setForGoalView()
        } else {
            requireView().findViewById<GoalPayAppView>(R.id.goalView).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.bigImageView).loadImageMatchHeight(userQuest.bigImageUrl)
        requireView().findViewById<GameInfoView>(R.id.lastUsageView).subtitle = userQuest.lastUsage.pretty()
        requireView().findViewById<TextView>(R.id.labelView).setText(userQuest.pointsLabelKey)

        setUpHistory(userQuest)
        setUpPlayButton(userQuest)

        // An expiry row appears only when the current level's type is exactly "goal" and it has an
        // expiredAt date, printed in Joda's locale short date-time style.
        userQuest.currentLevel?.let { level ->
            if (level.type == "goal") {
                level.expiredAt?.let { date ->
                    requireView().findViewById<GameInfoView>(R.id.expiresAtView).show()
                    requireView().findViewById<GameInfoView>(R.id.expiresAtView).subtitle = DateTimeFormat.shortDateTime().print(date)
                }
            }
        }

        // Posted through the activity and read through view? so the reveal is skipped if the view
        // is gone by then.
        activity?.runOnUiThread {
            view?.findViewById<RelativeLayout>(R.id.questView)?.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike navigator, this cast is unconditional, so finish needs a host activity implementing
     * HunterNavigator.
     */
    override fun finish() =
        (activity as HunterNavigator).changeTabSelected(TabItem.QUESTS)

    override fun moveToQuestsAndShowError() {
        // Switches to the quests tab first. The snackbar is then raised on the activity, which
        // outlives this tab.
        finish()
        activity?.showHunterNegativeSnack(R.string.no_app_error)
    }

    private fun setUpHistory(userQuest: UserQuest) {
        // Either counter being nonzero counts as a reward: sumExp 0 with sumPts 5 still shows the
        // points row.
        val hasReward = userQuest.sumExp != 0 || userQuest.sumPts != 0
        requireView().findViewById<GameInfoView>(R.id.pointsHistoryView).visible = hasReward

        if (hasReward) {
            requireView().findViewById<GameInfoView>(R.id.pointsHistoryView).subtitle = userQuest.getReward(globalContext)
            setUpHistoryToggle(userQuest)
        } else {
            requireView().findViewById<RecyclerView>(R.id.historyListView).visible = false
            requireView().findViewById<View>(R.id.firstSeparatorView).visible = false
        }
    }

    private fun setUpHistoryToggle(userQuest: UserQuest) {
        // With no entries the expand control is hidden. Otherwise each tap flips the list: a
        // hidden list becomes visible and the label switches to the hide-history text, and back
        // again.
        if (userQuest.history.isEmpty()) {
            requireView().findViewById<GameInfoView>(R.id.pointsHistoryView).setExtendVisibility(false)
        } else {
            requireView().findViewById<GameInfoView>(R.id.pointsHistoryView).onExtend = {
                val show = !requireView().findViewById<RecyclerView>(R.id.historyListView).visible
                requireView().findViewById<RecyclerView>(R.id.historyListView).visible = show
                val textRes = if (show) R.string.quest_hide_history else R.string.quest_show_history
                requireView().findViewById<GameInfoView>(R.id.pointsHistoryView).extendText = getString(textRes)
            }
            // Each history entry gets its own adapter item, with a click handler that does
            // nothing.
            requireView().findViewById<RecyclerView>(R.id.historyListView).setUpList(userQuest.history.map {
                QuestHistoryItemAdapter(it) {}
            })
        }
    }

    private fun setUpPlayButton(userQuest: UserQuest) {
        val isActive = userQuest.status == QuestStatus.Active
        requireView().findViewById<Button>(R.id.actionButton).visible = isActive
        // The listener is attached even when the button is hidden for inactive quests.
        requireView().findViewById<Button>(R.id.actionButton).setOnClickListener { startApp() }
        requireView().findViewById<TextView>(R.id.explanationTitleView).visible = !isActive
        requireView().findViewById<TextView>(R.id.explanationTextView).visible = !isActive
        if (!isActive) {
            requireView().findViewById<TextView>(R.id.explanationTitleView).setText(
                when (userQuest.status) {
                    QuestStatus.Deleted -> R.string.user_quest_blocked_label
                    else -> R.string.user_quest_completed_label
                }
            )
            requireView().findViewById<TextView>(R.id.explanationTextView).setText(
                when (userQuest.status) {
                    QuestStatus.Deleted -> R.string.user_quest_blocked_explanation
                    else -> R.string.user_quest_completed_explanation
                }
            )
        }
    }

    private fun startApp() {
        Analytics.onStartAppClicked(userQuest)
        // Logs the click, then launches the argument quest's package, passing
        // presenter.onAppNotInstalled as the alternative; nothing runs when the fragment has no
        // context.
        context?.startAppOrElse(userQuest.pkg, presenter::onAppNotInstalled)
    }
}
