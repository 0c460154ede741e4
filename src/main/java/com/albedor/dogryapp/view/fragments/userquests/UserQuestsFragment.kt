/*
 * Shows the user's quests in a pull-to-refresh list and leaves loading to UserQuestsPresenter,
 * which calls back through the UserQuestsView methods. A refresh can come from the swipe gesture,
 * from reload events of the hosting HunterNavigator activity, or from the presenter's own
 * onResume. Each delivered list becomes item adapters bound to the RecyclerView. The reload
 * subscription is opened in onViewCreated and disposed in onDestroyView, so it lasts only as long
 * as the view.
 */
package com.albedor.dogryapp.view.fragments.userquests

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.utills.setUpList
import com.albedor.dogryapp.utills.visible
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.activities.main.HunterNavigator
import com.albedor.dogryapp.view.activities.main.TabItem
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.albedor.dogryapp.view.fragments.userquest.UserQuestFragmentStarter
import com.marcinmoskala.kotlinandroidviewbindings.bindToSwipeRefresh
import com.user.sdk.events.ScreenName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

@ScreenName(name = UserQuestsFragment.SCREEN_NAME)
class UserQuestsFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_games), UserQuestsView {

    private val presenter by presenter { UserQuestsPresenter(this) }

    override var pullRefresh by bindToSwipeRefresh(R.id.swipeRefreshView)

    /**
     * Null when the activity is missing or is not a HunterNavigator; every call through it is then
     * skipped.
     */
    private val navigator: HunterNavigator?
        get() = activity as? HunterNavigator

    /**
     * Disposed before resubscribing, so a recreated view never keeps two listeners that each
     * trigger a refresh.
     */
    private var onReloadRequired: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A swipe reloads both the quest list and, through the navigator, the user data.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).setOnRefreshListener {
            presenter.refresh()
            navigator?.onRefreshUserData()
        }
        this.view!!.findViewById<Button>(R.id.findAppButton).setOnClickListener {
           (activity as HunterNavigator).changeTabSelected(TabItem.QUESTS)
        }

        onReloadRequired?.dispose()
        onReloadRequired = navigator?.onReloadRequired()?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            activity?.runOnUiThread { presenter.refresh() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        onReloadRequired?.dispose()
        onReloadRequired = null
    }

    override fun show(list: List<UserQuest>) {
        // Only an empty list shows emptyListView; any other list hides it.
        view!!.findViewById<LinearLayout>(R.id.emptyListView).visible = list.isEmpty()

        val adapterList = mutableListOf<ItemAdapter<*>>()
        // For quest A with goalPay and quest B without, the list is [GoalPayItemAdapter(A),
        // UserQuestItemAdapter(A), UserQuestItemAdapter(B)]; both kinds send clicks to
        // presenter.onGameClicked.
        list.forEach { userQuest ->
            userQuest.goalPay?.let { adapterList.add(GoalPayItemAdapter(userQuest, presenter::onGameClicked)) }
            adapterList.add(UserQuestItemAdapter(userQuest, presenter::onGameClicked))
        }
        view!!.findViewById<RecyclerView>(R.id.listView).setUpList(adapterList)
    }

    override fun showOfferDetails(userQuest: UserQuest) {
        // Opens one quest's details as a new fragment through the host.
        navigator?.showFragment(UserQuestFragmentStarter.newInstance(userQuest))
    }

    companion object {
        const val SCREEN_NAME = "User quests"
    }
}
