/*
 * Tests the My games page, the quest details screen and the history screen, plus the subtitle a
 * user quest builds from its current level. Most tests log in against the test server and change
 * quest state through HunterRepository. They then read rows from the second pager page once
 * waitFor sees them laid out. The private helpers read texts and visibilities by view id. quest()
 * builds a UserQuest from JSON through globalGson, with only the current level and the goal
 * varying. Screens opened from a row or from the drawer live in the single-screen container and
 * are read through single().
 */
package com.albedor.dogryapp.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.model.LevelFinished
import com.albedor.dogryapp.model.UserQuest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.providers.ApiError
import com.albedor.dogryapp.utills.globalGson
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.activities.main.PagerAdapter
import com.albedor.dogryapp.view.common.recycler.BaseViewHolder
import com.albedor.dogryapp.view.fragments.history.HistoryFragment
import com.albedor.dogryapp.view.fragments.history.HistoryItemAdapter
import com.albedor.dogryapp.view.fragments.userquest.UserQuestFragment
import com.albedor.dogryapp.view.fragments.userquest.UserQuestFragmentStarter
import com.albedor.dogryapp.view.views.AppView
import io.reactivex.Observable
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MyGamesTest : ServerTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The view of the pager's page i, once the pager has made it. */
    private fun HunterActivity.page(i: Int): View {
        // The page's fragment may not have a view yet, so the helper waits for it. requireView
        // would throw while the view is null.
        val tab = (findViewById<ViewPager>(R.id.pager)!!.adapter as PagerAdapter).tabs[i]
        waitFor { tab.view != null }
        return tab.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun View.visibility(id: Int) = findViewById<View>(id)!!.visibility

    private fun HunterActivity.visibility(id: Int) = findViewById<View>(id)!!.visibility

    /**
     * Reads the given text view of each attached row, in row order. Rows that are not laid out are
     * not included.
     */
    private fun RecyclerView.rows(id: Int) = (0 until childCount).map { getChildAt(it).text(id) }

    /**
     * current_level and current_level_goal_pay are spliced in as raw JSON, so callers pass an
     * object literal or null. All other fields are fixed.
     */
    private fun quest(level: String, goal: String = "null") = globalGson.fromJson("""{"quest_id":1,"package_id":"p","name":"Q",
        "status":"active","description":"","image":"i","points_to_gain":"","exp_to_gain":"","last_used":"2024-05-02T18:30:00+0000",
        "sum_points":0,"sum_exp":0,"level_history":[],"current_level":$level,"current_level_goal_pay":$goal}""", UserQuest::class.java)

    /**
     * Opens the user quest of the given My games row and returns the details view once its quest
     * view is visible. It first waits until that row exists.
     */
    private fun openDetails(main: HunterActivity, row: Int): View {
        val list = main.page(1).findViewById<RecyclerView>(R.id.listView)!!
        waitFor { list.childCount > row }
        list.getChildAt(row).performClick()
        // The click posts the fragment change, and idle lets it land before single() is cast.
        idle()
        val details = (main.single() as UserQuestFragment).requireView()
        waitFor { details.visibility(R.id.questView) == View.VISIBLE }
        return details
    }

    @Test
    fun myGamesListQuestsWithGoalRows() {
        logIn()
        val repository = HunterRepository.get()
        // Quest id 2 is Space Miner. Starting it and reporting its app installed puts it on My
        // games, and uninstalling the Dragon Realm package shows that game as blocked.
        val miner = repository.getQuests().blockingFirst().first { it.id == 2 }
        repository.startQuest(miner).blockingFirst()
        repository.appInstalled(miner.pkg).blockingFirst()
        repository.appUninstalled("com.example.dragonrealm").blockingFirst()
        val list = startMain().page(1).findViewById<RecyclerView>(R.id.listView)!!
        waitFor { list.childCount == 3 }
        // A goal_pay row sits between the two game rows, so two games make three rows.
        assertEquals(listOf(R.layout.item_game, R.layout.goal_pay, R.layout.item_game), (0..2).map { list.adapter!!.getItemViewType(it) })
        assertEquals(listOf("Dragon Realm", "Reach the asteroid belt", "Space Miner"), list.rows(R.id.titleView))
        assertEquals(listOf("Blocked", "Get 40 pts and 20 exp for reaching the belt", "Play for 1 min to get 15 pts and 5 exp"),
            list.rows(R.id.subtitleView))
        // Only the game that was started and installed is kept in Prefs.interestingAppsInstalled.
        assertEquals(listOf("com.example.spaceminer"), Prefs.interestingAppsInstalled)
    }

    @Test
    fun noGamesLeadToQuests() {
        // A newly registered user has no games, so the empty view shows, and its button switches
        // the pager to the quests page.
        logIn("new@mail.example", "secret2", register = true)
        val main = startMain()
        main.findViewById<View>(R.id.tab2)!!.performClick()
        val games = main.page(1)
        waitFor { games.visibility(R.id.emptyListView) == View.VISIBLE }
        games.findViewById<View>(R.id.findAppButton)!!.performClick()
        assertEquals(0, main.findViewById<ViewPager>(R.id.pager)!!.currentItem)
        assertEquals(emptyList<String>(), Prefs.interestingAppsInstalled)
    }

    @Test
    fun subtitlesFollowTheLevel() {
        // Each case checks one rule of getSubtitle. 65 s reads as 1 min 5 s, a zero amount drops
        // its part of the reward, a goal level shows its description, and a null level shows the
        // waiting text.
        fun subtitle(level: String) = quest(level).getSubtitle(app).toString()
        assertEquals("Play for 1 min 5 s to get 10 pts and 5 exp", subtitle("""{"type":"time","points":10,"exp":5,"time_to_end":65}"""))
        assertEquals("Play for 30 s to get 5 exp", subtitle("""{"type":"time","points":0,"exp":5,"time_to_end":30}"""))
        assertEquals("Play for 2 min to get 10 pts", subtitle("""{"type":"time","points":10,"exp":0,"time_to_end":120}"""))
        assertEquals("Reach level 5", subtitle("""{"type":"goal","points":10,"exp":5,"description":"Reach level 5"}"""))
        assertEquals("No mission right now. Check back soon.", subtitle("null"))
    }

    @Test
    fun questDetailsShowQuestAndRewards() {
        logIn()
        val main = startMain()
        // Row 0 is Dragon Realm, a time level with no goal, so the goal view stays hidden.
        val details = openDetails(main, 0)
        assertEquals("Dragon Realm", details.text(R.id.titleView))
        assertEquals("Play for 13 min to get 20 pts and 10 exp", details.text(R.id.subtitleView))
        assertEquals(View.GONE, details.visibility(R.id.goalView))
        // The last-usage row formats its time as day.month.year - hour:minute.
        assertEquals("02.05.2024 - 18:30", details.findViewById<View>(R.id.lastUsageView)!!.text(R.id.subtitleView))
        val rewards = details.findViewById<View>(R.id.pointsHistoryView)!!
        assertEquals("Earned so far: 10 pts and 5 exp", rewards.text(R.id.subtitleView))
        assertEquals(View.GONE, details.visibility(R.id.historyListView))
        // The extend button toggles both the history list and its own label. A second click hides
        // the list again.
        rewards.findViewById<View>(R.id.extendView)!!.performClick()
        assertEquals(View.VISIBLE, details.visibility(R.id.historyListView))
        assertEquals("Hide history", rewards.text(R.id.extendView))
        rewards.findViewById<View>(R.id.extendView)!!.performClick()
        assertEquals(View.GONE, details.visibility(R.id.historyListView))

        // a goal level: the goal view and the expiry
        val fragment = main.single() as UserQuestFragment
        // show() rebinds the open screen from a quest built locally: a goal level with an expiry,
        // and a goal whose description holds a ptscolor tag around a points placeholder.
        fragment.show(quest("""{"type":"goal","points":10,"exp":5,"description":"Reach level 5","expired_at":"2030-01-01T12:00:00+0000"}""",
            """{"type":"goal","name":"Belt","description":"Get <ptscolor><points> pts</ptscolor>","expired_at":"","image_icon":"i","points":40,"exp":20}"""))
        assertEquals(View.VISIBLE, details.visibility(R.id.goalView))
        // The placeholder is replaced by 40 and the tags are stripped, which leaves Get 40 pts.
        assertEquals("Get 40 pts", details.findViewById<View>(R.id.goalView)!!.text(R.id.subtitleView))
        // the tagged reward is bold
        val goal = details.findViewById<View>(R.id.goalView)!!.findViewById<TextView>(R.id.subtitleView)!!.text as Spanned
        // Collects the text under each StyleSpan. Only the span made from the tag is expected.
        assertEquals(listOf("40 pts"), goal.getSpans(0, goal.length, StyleSpan::class.java).map { goal.subSequence(goal.getSpanStart(it), goal.getSpanEnd(it)).toString() })
        assertEquals(View.VISIBLE, details.visibility(R.id.expiresAtView))
        // For a goal level the rewards block is hidden and the expiry is shown.
        assertEquals(View.GONE, details.visibility(R.id.pointsHistoryView))
    }

    @Test
    fun playStartsTheAppOrReportsItGone() {
        logIn()
        val pkg = "com.example.dragonrealm"
        // Registers a launcher activity for the package, so the play button has an app to start.
        val launcher = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val main = startMain()
        val details = openDetails(main, 0)
        // Drains older intents so only the play click's launch is checked.
        started()
        details.findViewById<View>(R.id.actionButton)!!.performClick()
        assertEquals(launcher, started().single().component)

        // Once the activity is removed, play fails. The details screen closes, a snack reports it,
        // the pager returns to page 0, and that package's quest is again among the offers.
        shadowOf(app.packageManager).removeActivity(launcher)
        details.findViewById<View>(R.id.actionButton)!!.performClick()
        waitFor { main.visibility(R.id.customFragmentView) == View.GONE && "No app on this device can open this." in snacks() }
        assertEquals(0, main.findViewById<ViewPager>(R.id.pager)!!.currentItem)
        assertTrue(HunterRepository.get().getQuests().blockingFirst().any { it.pkg == pkg })

        // a quest the server does not know closes its screen
        val unknown = HunterRepository.get().getUserQuests().blockingFirst()[0].copy(id = 3)
        // The screen for id 3 opens at once, then closes by itself once loading that id is done.
        main.showFragment(UserQuestFragmentStarter.newInstance(unknown))
        assertEquals(View.VISIBLE, main.visibility(R.id.customFragmentView))
        waitFor { main.visibility(R.id.customFragmentView) == View.GONE }
    }

    @Test
    fun historyListsFinishedLevels() {
        // Each call builds a new main screen and opens history from the drawer.
        fun history(): View {
            val main = startMain()
            main.findViewById<View>(R.id.menuHistoryItem)!!.performClick()
            idle()
            return (main.single() as HistoryFragment).requireView()
        }
        logIn()
        // A first load that fails is retried by a pull.
        val real = HunterRepository.get()
        // Delegation keeps every repository call real except getHistory, which fails with a 500
        // ApiError. override is cleared before the pull, so the retry reaches the server.
        HunterRepository.override = object : HunterRepository by real {
            override fun getHistory() = Observable.error<List<LevelFinished>>(ApiError("Server error", 500))
        }
        val levels = history()
        val refresh = levels.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)!!
        // The first load is over once the refresh spinner stops.
        waitFor { !refresh.isRefreshing }
        HunterRepository.override = null
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh listener was called directly by reflection above, so the retry needs no
        // gesture.
        val list = levels.findViewById<RecyclerView>(R.id.listView)!!
        waitFor { list.childCount == 1 }
        // The one finished level reads back in the title, date, points and exp views.
        assertEquals(listOf("Level 1", "01.05.2024 - 10:00", "10 pts", "5 exp"),
            listOf(R.id.titleView, R.id.subtitleView, R.id.pointsView, R.id.expView).map { list.getChildAt(0).text(it) })
        assertEquals(View.GONE, levels.visibility(R.id.emptyListView))

        // A row bound again shows its new entry: zero amounts hide their labels, others show them again.
        val row = list.getChildAt(0)
        // The same holder is bound with 0 and then with 20. This checks that labels are hidden for
        // zero and shown again afterwards, so a reused row does not keep its last state.
        for (amount in listOf(0, 20)) {
            // amount is passed twice, and both the points view and the exp view follow it.
            HistoryItemAdapter(LevelFinished(null, "Level 2", amount, amount, DateTime.now(), 1)).onBindBaseViewHolder(list.getChildViewHolder(row) as BaseViewHolder)
            val shown = if (amount == 0) View.GONE else View.VISIBLE
            assertEquals(listOf(shown, shown), listOf(row.visibility(R.id.pointsView), row.visibility(R.id.expView)))
        }
        // and a title without a subtitle, then with one, shows the subtitle again
        row.findViewById<AppView>(R.id.appView)!!.apply { subtitle = null; subtitle = "today" }
        assertEquals(View.VISIBLE, row.visibility(R.id.subtitleView))

        // Registering a new user switches the session. A new main screen then shows the empty
        // history view.
        logIn("new@mail.example", "secret2", register = true)
        val none = history()
        waitFor { none.visibility(R.id.emptyListView) == View.VISIBLE }
    }
}
