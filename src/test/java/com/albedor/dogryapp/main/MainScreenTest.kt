/*
 * Drives the main screen of a logged-in user against the test server, using the helpers in this
 * package to log in, build HunterActivity, collect started intents and read dialogs and snacks.
 * Each test logs in first, then builds the activity, then uses waitFor to let the asynchronous
 * loads land before it asserts. The started() helper drains Robolectric's queue of started
 * activities. Tests call it once to throw away older intents before the action whose intent they
 * check. Server behaviour is steered through reply headers set on server and through repository
 * calls that start quests or report apps installed.
 */
package com.albedor.dogryapp.main

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.policy.PrivacyPolicyFragment
import com.albedor.dogryapp.policy.RulesPointsFragment
import com.albedor.dogryapp.policy.RulesServiceFragment
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.intro.IntroActivity
import com.albedor.dogryapp.view.activities.main.PagerAdapter
import com.albedor.dogryapp.view.dialogs.InstallDialogActivity
import com.albedor.dogryapp.view.dialogs.InstallDialogActivityStarter
import com.albedor.dogryapp.view.exchange.ExchangeFragment
import com.albedor.dogryapp.view.fragments.help.HelpFragment
import com.albedor.dogryapp.view.fragments.history.HistoryFragment
import com.albedor.dogryapp.view.fragments.howitworks.HowItWorksFragment
import com.albedor.dogryapp.view.fragments.lucid.LucidLandingFragment
import com.albedor.dogryapp.view.fragments.quests.QuestsFragment
import com.albedor.dogryapp.view.fragments.shop.ShopFragment
import com.albedor.dogryapp.view.fragments.userquests.UserQuestsFragment
import com.albedor.dogryapp.view.views.TabView
import com.albedor.dogryapp.screens.webError
import com.albedor.dogryapp.screens.webRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

class MainScreenTest : ServerTest() {

    /**
     * Runs the tasks queued on the main looper, so posted clicks and fragment transactions take
     * effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mainScreenShowsUserTabsAndMenu() {
        logIn()
        val main = startMain()
        val name = main.findViewById<TextView>(R.id.menuUserNameView)!!
        // The user name and the advertising id are both filled after start, so the test waits for
        // both instead of asserting right away.
        waitFor { name.text.isNotEmpty() && AppPrefs.aaid.isNotEmpty() }
        assertEquals("Test Player (ID: ${CommonPrefs.userId})", name.text.toString())
        assertEquals("120 pts   Level 1", main.findViewById<TextView>(R.id.points)!!.text.toString())
        assertEquals(900, Prefs.trackingIntervalSec)
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).id, AppPrefs.aaid)
        // The three tabs and their labels, in order. The pager below holds two pages, so tabs and
        // pages do not map one to one.
        assertEquals(listOf("Offers", "My games", "Play more"), listOf(R.id.tab1, R.id.tab2, R.id.tab3).map { main.findViewById<TabView>(it)!!.text })
        val pager = main.findViewById<ViewPager>(R.id.pager)!!
        assertEquals(listOf(QuestsFragment::class, UserQuestsFragment::class), (pager.adapter as PagerAdapter).tabs.map { it::class })
        main.findViewById<View>(R.id.tab2)!!.performClick()
        // Tab 2 is page 1 of the pager, counting from zero.
        assertEquals(1, pager.currentItem)

        // Maps each drawer item to the fragment it must put in customFragmentView. Both the
        // history item and the points view lead to HistoryFragment.
        val screens = mapOf(R.id.menuShopItem to ShopFragment::class, R.id.menuExchangeItem to ExchangeFragment::class,
            R.id.menuHelpItem to HelpFragment::class, R.id.menuLucidSurveys to LucidLandingFragment::class,
            R.id.menuHistoryItem to HistoryFragment::class, R.id.menuPointsView to HistoryFragment::class,
            R.id.menuHowItWorksItem to HowItWorksFragment::class, R.id.menuRegulationsItem to RulesServiceFragment::class,
            R.id.menuTermsPointsItem to RulesPointsFragment::class, R.id.menuPrivacyPolicy to PrivacyPolicyFragment::class)
        // idle() after each click lets the posted transaction finish before single() reads the
        // container.
        for ((item, screen) in screens) {
            main.findViewById<View>(item)!!.performClick()
            idle()
            assertEquals(screen, main.single()!!::class)
        }
        // The apps item returns to the first pager page and hides the single-screen container.
        main.findViewById<View>(R.id.menuAppsItem)!!.performClick()
        assertEquals(0, pager.currentItem)
        val single = main.findViewById<View>(R.id.customFragmentView)!!
        assertEquals(View.GONE, single.visibility)

        // back closes the drawer, then the single screen, then the app
        main.findViewById<View>(R.id.menuHelpItem)!!.performClick()
        // Opening the drawer over the help screen sets up three back presses. The first closes
        // only the drawer and leaves the help screen visible.
        main.findViewById<View>(R.id.hamburger)!!.performClick()
        main.onBackPressed()
        assertEquals(View.VISIBLE, single.visibility)
        // The second back removes the single screen and shows the pager again, but keeps the
        // activity alive.
        main.onBackPressed()
        assertEquals(View.GONE, single.visibility)
        assertEquals(View.VISIBLE, pager.visibility)
        assertFalse(main.isFinishing)
        // With nothing left to close, the third back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun surveyLinkOpensSurveys() {
        logIn()
        // A survey link with status completed and 20 points opens the Lucid surveys screen with
        // its finish view shown.
        val link = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/survey/1?status=completed&pts=20")))
        idle()
        assertTrue(link.single() is LucidLandingFragment)
        assertEquals(View.VISIBLE, link.findViewById<View>(R.id.finishScreen)!!.visibility)
        // A link to the quests path opens no single screen, so the container holds no fragment.
        assertNull(startMain(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/quests"))).single())
    }

    @Test
    fun questsTabListsQuestsAndOpensInstall() {
        logIn()
        val main = startMain()
        // Page 0 of the pager adapter is the quests fragment. requireView throws while the
        // fragment has no view, so this relies on setup() having created it.
        val quests = (main.findViewById<ViewPager>(R.id.pager)!!.adapter as PagerAdapter).tabs[0].requireView()
        val list = quests.findViewById<RecyclerView>(R.id.listView)!!
        // Waits until the adapter holds the two seeded quests and until rows are laid out, because
        // the click below needs a child view.
        waitFor { list.adapter?.itemCount == 2 && list.childCount > 0 }
        // Loading the quests also stores their package names in Prefs.appsToInstall, in list
        // order.
        assertEquals(listOf("com.example.spaceminer", "com.example.wordgarden"), Prefs.appsToInstall)
        // Drains the earlier intents so the next started() returns only those caused by the click.
        started()
        list.getChildAt(0).performClick()
        // single with a predicate throws unless exactly one started intent targets the install
        // dialog.
        val install = started().single { it.component?.className == InstallDialogActivity::class.java.name }
        // The dialog activity is built from the captured intent only to read back the quest it
        // carries, which must be the first row's.
        assertEquals("com.example.spaceminer", InstallDialogActivityStarter.getValueOfQuestFrom(Robolectric.buildActivity(InstallDialogActivity::class.java, install).get()).pkg)

        // every quest taken: a pull to refresh shows the "more quests" row
        val repository = HunterRepository.get()
        // Starting every quest and reporting its app installed leaves no offer. The refresh
        // listener is then read from SwipeRefreshLayout's private field by reflection and called
        // directly, in place of a swipe gesture.
        repository.getQuests().blockingFirst().forEach { repository.startQuest(it).blockingFirst(); repository.appInstalled(it.pkg).blockingFirst() }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(quests.findViewById(R.id.swipeRefreshView)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait ends when the first row has turned into the more-quests row.
        waitFor { list.adapter?.getItemViewType(0) == R.layout.item_more_quests }
        // That row is the only one left, and the stored install list is emptied too.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(emptyList<String>(), Prefs.appsToInstall)
    }

    @Test
    fun installStartsQuestAndFollowsItsLink() {
        logIn()
        // Destructures the first two quests from the server list. The first is sent to the store
        // and the second to a web page.
        val (miner, garden) = HunterRepository.get().getQuests().blockingFirst()
        // setup() takes the dialog through create, start and resume, so its views are bound before
        // they are read.
        val store = Robolectric.buildActivity(InstallDialogActivity::class.java, InstallDialogActivityStarter.getIntent(app, miner)).setup().get()
        assertEquals("Install Space Miner and open it to start the quest.", store.findViewById<TextView>(R.id.descriptionView)!!.text.toString())
        started()
        store.findViewById<View>(R.id.installButton)!!.performClick()
        // The install click works asynchronously and finishes the dialog when done. Only then is
        // the market intent checked.
        waitFor { store.isFinishing }
        assertEquals("market://details?id=com.example.spaceminer", started().single().dataString)
        // Reporting the app installed afterwards returns the quest as already started by the
        // install click.
        assertTrue(HunterRepository.get().appInstalled(miner.pkg).blockingFirst().isStarted)

        val final = "https://games.example/word-garden"
        // Registers a browser activity for the final link, so that link has an activity to resolve
        // to.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(final)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser.example"; name = "Browser" } })
        val web = Robolectric.buildActivity(InstallDialogActivity::class.java, InstallDialogActivityStarter.getIntent(app, garden)).setup().get()
        web.findViewById<View>(R.id.installButton)!!.performClick()
        val webView = web.findViewById<WebView>(R.id.webView)!!
        // This quest loads its offer page in the dialog's WebView instead of opening the store.
        waitFor { shadowOf(webView).lastLoadedUrl == "https://offers.example/word-garden" }
        val client = shadowOf(webView).webViewClient
        // A part of the page (here a picture with an unknown scheme) that fails is no failure of the page.
        client.onReceivedError(webView, webRequest("cdn://offers.example/logo.png", mainFrame = false),
            webError(WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME"))
        assertFalse(web.isFinishing)
        // The WebView client is fed the navigation by hand: an override for the final link, then a
        // page finish for the offer page and another for the final link.
        client.shouldOverrideUrlLoading(webView, final)
        client.onPageFinished(webView, "https://offers.example/word-garden")
        client.onPageFinished(webView, final)
        // Only after the final link has finished loading does the dialog close and start an intent
        // for that link.
        waitFor { web.isFinishing }
        assertEquals(final, started().single().dataString)
        assertTrue(HunterRepository.get().appInstalled(garden.pkg).blockingFirst().isStarted)
    }

    @Test
    fun appStateDialogs() {
        logIn()
        // With the package id header com.albedor.gamekitapp2, the screen loads and no alert dialog
        // appears.
        server.replyHeader("Albedor-Package-Id", "com.albedor.gamekitapp2")
        val own = startMain()
        waitFor { own.findViewById<TextView>(R.id.menuUserNameView)!!.text.isNotEmpty() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // The package id com.example.clone brings up the account-blocked dialog. Its positive
        // button finishes the activity and opens that package's market page.
        server.replyHeader("Albedor-Package-Id", "com.example.clone")
        val banned = startMain()
        waitFor { alertTitle() == "Account blocked" }
        started()
        ShadowAlertDialog.getLatestAlertDialog().clickPositive()
        assertTrue(banned.isFinishing)
        assertEquals("market://details?id=com.example.clone", started().last().dataString)

        // The package header is cleared so only the update flag is in play. The update dialog's
        // button opens the com.albedor.dogryapp market page.
        server.replyHeader("Albedor-Package-Id", "")
        server.replyHeader("Albedor-Update-Required", "true")
        val old = startMain()
        waitFor { alertTitle() == "Update available" }
        ShadowAlertDialog.getLatestAlertDialog().clickPositive()
        assertTrue(old.isFinishing)
        assertEquals("market://details?id=com.albedor.dogryapp", started().last().dataString)

        // With the update flag off and the active network marked disconnected, start shows the
        // no-connection dialog instead.
        server.replyHeader("Albedor-Update-Required", "false")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        startMain()
        waitFor { alertTitle() == "No internet connection" }
    }

    @Test
    fun serverErrorsAreShownOrEndTheSession() {
        logIn()
        // A copy of a real quest with id 99, which the server does not know, makes the install
        // request end in the no-longer-available snack.
        val gone = HunterRepository.get().getQuests().blockingFirst()[0].copy(id = 99)
        val dialog = Robolectric.buildActivity(InstallDialogActivity::class.java, InstallDialogActivityStarter.getIntent(app, gone)).setup().get()
        dialog.findViewById<View>(R.id.installButton)!!.performClick()
        waitFor { "This quest is no longer available." in snacks() }
        // After the error the progress view is hidden again.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progressView)!!.visibility)

        // On start, the token value ended makes the main screen finish and open the intro screen,
        // and the stored token is cleared.
        CommonPrefs.token = "ended"
        // Drains older intents so the check below sees only what the main screen started.
        started()
        val main = startMain()
        waitFor { main.isFinishing }
        assertTrue(started().any { it.component?.className == IntroActivity::class.java.name })
        assertNull(CommonPrefs.token)
    }
}
