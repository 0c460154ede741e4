/*
 * Shows the quest list, driven by a QuestsPresenter through the QuestsView methods. showList turns
 * each quest into a QuestsItemAdapter whose click goes to presenter.onPlayClicked, and
 * goToAppInstall opens the install dialog. Between onViewCreated and onDestroyView, the fragment
 * also follows the host activity's reload stream, when that activity is a HunterNavigator. It
 * answers that stream with the same presenter reload that a swipe triggers.
 */
package com.albedor.dogryapp.view.fragments.quests

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.setUpList
import com.albedor.dogryapp.view.activities.main.HunterNavigator
import com.albedor.dogryapp.view.common.recycler.ItemAdapter
import com.albedor.dogryapp.view.dialogs.InstallDialogActivityStarter
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.marcinmoskala.kotlinandroidviewbindings.bindToSwipeRefresh
import com.marcinmoskala.kotlinandroidviewbindings.bindToVisibility
import com.user.sdk.events.ScreenName
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

@ScreenName(name = QuestsFragment.SCREEN_NAME)
class QuestsFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_offers), QuestsView {
    override var swipeRefresh: Boolean by bindToSwipeRefresh(com.albedor.gamekitapp2.R.id.swipeRefreshView)
    override var loading: Boolean by bindToVisibility(R.id.progressView)
    private val presenterDelegate = presenter { QuestsPresenter(this) }
    /**
     * Holds the reload subscription for the current view. It is null when no view exists or the
     * host is not a HunterNavigator.
     */
    private var onReloadRequired: Disposable? = null
    private val navigator: HunterNavigator?
        get() = activity as? HunterNavigator

    override fun showList(quests: List<Quest>) {
        // An empty list gives one placeholder row, while three quests give three QuestsItemAdapter
        // rows in list order.
        val adapterList: List<ItemAdapter<*>> = if (quests.isEmpty())
            listOf(MoreQuestsItemAdapter())
        else
            quests.map { QuestsItemAdapter(it, presenter::onPlayClicked) }

        // During the tutorial, its first-quest step plays the first quest in the list, if any.
        if (TutorialRepository.isRunning()) {
            TutorialRepository.firstQuestItem = { quests.firstOrNull()?.let(presenter::onPlayClicked) }
        }

        // Because of view!!, showList must only run while the fragment's view exists.
        view!!.findViewById<RecyclerView>(R.id.listView).setUpList(adapterList)
        // The listener is replaced on every showList call. A swipe reloads through the presenter
        // and also asks the navigator, if there is one, to refresh user data.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).setOnRefreshListener {
            presenter.onSwipeRefresh()
            navigator?.onRefreshUserData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Drops any earlier subscription first, so a recreated view never leaves two streams that
        // each fire a reload.
        onReloadRequired?.dispose()
        onReloadRequired = navigator?.onReloadRequired()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
            activity?.runOnUiThread {
                presenter.onSwipeRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onReloadRequired?.dispose()
        onReloadRequired = null
    }

    override fun goToAppInstall(quest: Quest) {
        InstallDialogActivityStarter.start(context, quest)
    }

    /**
     * Declared after presenterDelegate because property initializers run in order. If it were
     * placed earlier, it would read a still-null delegate.
     */
    val presenter: QuestsPresenter by presenterDelegate

    companion object {
        const val SCREEN_NAME = "Quests"
    }
}
