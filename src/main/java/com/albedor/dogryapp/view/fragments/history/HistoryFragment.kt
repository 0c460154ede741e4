/*
 * Shows finished levels in a pull-to-refresh list and acts as the HistoryView for the
 * HistoryPresenter it creates. The presenter loads the history and pushes results back through
 * show, swipeRefresh and emptyListVisibility. A swipe asks the presenter to reload and, when the
 * host activity is a HunterNavigator, also asks it to refresh user data. The button switches the
 * host activity to the quests tab.
 */
package com.albedor.dogryapp.view.fragments.history

import activitystarter.MakeActivityStarter
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.utills.setUpList
import com.albedor.dogryapp.view.activities.main.HunterNavigator
import com.albedor.dogryapp.view.activities.main.TabItem
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.marcinmoskala.kotlinandroidviewbindings.bindToSwipeRefresh
import com.marcinmoskala.kotlinandroidviewbindings.bindToVisibility
import com.user.sdk.events.ScreenName

@MakeActivityStarter
@ScreenName(name = HistoryFragment.SCREEN_NAME)
class HistoryFragment : HunterBaseFragment(HistoryFragment.SCREEN_NAME, R.layout.fragment_history), HistoryView {

    /**
     * This is null when the host activity does not implement HunterNavigator, so the swipe handler
     * then skips the user-data refresh.
     */
    private val navigator: HunterNavigator?
        get() = activity as? HunterNavigator

    val presenter by presenter { HistoryPresenter(this) }

    /**
     * Writing this flag drives the spinner of swipeRefreshView; the presenter sets it from its
     * subscription callback.
     */
    override var swipeRefresh: Boolean by bindToSwipeRefresh(com.albedor.gamekitapp2.R.id.swipeRefreshView)
    /**
     * When true, emptyListView is visible; the presenter sets it after each load.
     */
    override var emptyListVisibility by bindToVisibility(com.albedor.gamekitapp2.R.id.emptyListView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.findAppButton).setOnClickListener {
            (activity as HunterNavigator).changeTabSelected(TabItem.QUESTS)
        }
        // Attached with the view, so a swipe retries even when the first history never arrived.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).setOnRefreshListener {
            presenter.onSwipeRefresh()
            // This runs after the presenter starts its own reload, so both the history and the
            // host's user data are fetched again.
            navigator?.onRefreshUserData()
        }
    }

    override fun show(history: List<LevelFinished>) {
        val listView = view!!.findViewById<RecyclerView>(R.id.listView)
        // Each entry gets its own HistoryItemAdapter, in the same order as the list the presenter
        // delivered.
        listView.setUpList(history.map { HistoryItemAdapter(it) })
    }

    companion object {
        const val SCREEN_NAME = "History"
    }
}
