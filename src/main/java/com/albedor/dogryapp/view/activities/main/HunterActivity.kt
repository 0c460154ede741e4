/*
 * Hosts the app's main screen: a three-tab pager, a side drawer menu and a container for single
 * screens that replaces the pager while it is shown. Tab taps, pager swipes and menu items all go
 * through changeTabSelected or showFragment, which switch between the pager and the container and
 * keep the tab highlight in step. Package installs and removals, and the additional-packages check
 * run on each resume, all push into one reload stream that presenters subscribe to. Each resume
 * also decides which permission dialog to show, moves a running tutorial forward and initialises
 * the Adjoe offerwall, whose state enables or greys out the offerwall menu item and the third tab.
 */
package com.albedor.dogryapp.view.activities.main

import activitystarter.Arg
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.aqt.AppQueryService
import com.albedor.dogryapp.aqt.InstallPresenter
import com.albedor.dogryapp.model.User
import com.albedor.dogryapp.network.deviceIdSha
import com.albedor.dogryapp.policy.PrivacyPolicyFragment
import com.albedor.dogryapp.policy.RulesPointsFragment
import com.albedor.dogryapp.policy.RulesServiceFragment
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.utills.info
import com.albedor.dogryapp.utills.loadImageRounded
import com.albedor.dogryapp.utills.span
import com.albedor.dogryapp.utills.visible
import com.albedor.dogryapp.view.cleanFromFragments
import com.albedor.dogryapp.view.logOrSendError
import com.albedor.dogryapp.view.onPageSelected
import com.albedor.dogryapp.view.activities.HunterPresenterBaseActivity
import com.albedor.dogryapp.view.activities.intro.IntroActivityStarter
import com.albedor.dogryapp.view.activities.login.logout
import com.albedor.dogryapp.view.common.showAlertDialog
import com.albedor.dogryapp.view.dialogs.TurnOnAutostartDialogActivity
import com.albedor.dogryapp.view.dialogs.UsageManagerDialogActivity
import com.albedor.dogryapp.view.exchange.ExchangeFragment
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.albedor.dogryapp.view.fragments.help.HelpFragment
import com.albedor.dogryapp.view.fragments.history.HistoryFragmentStarter
import com.albedor.dogryapp.view.fragments.howitworks.HowItWorksFragmentStarter
import com.albedor.dogryapp.view.fragments.lucid.LucidLandingFragment
import com.albedor.dogryapp.view.fragments.shop.ShopFragment
import com.albedor.dogryapp.view.views.TabView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.marcinmoskala.activitystarter.argExtra
import com.marcinmoskala.kotlinandroidviewbindings.bindToLoading
import com.user.sdk.events.ScreenName
import io.adjoe.sdk.Adjoe
import io.adjoe.sdk.AdjoeInitialisationListener
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.activity_main_main.*
import kotlin.concurrent.thread
import kotlin.properties.Delegates

/**
 * Acts as both the view and the navigator for its presenter, so screen switches requested
 * elsewhere land in changeTabSelected and showFragment below.
 */
@ScreenName(name = "Main")
class HunterActivity : HunterPresenterBaseActivity("Main"), HunterView, HunterNavigator {

    /**
     * Index of the tab to open first, 0 when the extra is absent; it is used both for the initial
     * highlight and for the pager's start page.
     */
    @get:Arg(key = "STATE_SELECTED_TAB", optional = true)
    val selectedTab: Int by argExtra(0)

    @get:Arg(optional = true)
    val showDisplayAutostartDialogWithStep: Boolean by argExtra(false)

    override var loading by bindToLoading(R.id.progressView, com.albedor.gamekitapp2.R.id.mainView)
    internal val presenter: HunterPresenter by presenter { HunterPresenter(this) }

    /**
     * Emits a reload whenever the package-added or package-removed broadcast registered in
     * onCreate arrives.
     */
    private val packageChangedReceiver = PackageChangedReceiver {
        onReloadRelay.onNext(true)
    }
    private val installPresenter = InstallPresenter()

    /**
     * Serialized so that onNext calls from the worker thread in onResume and from the broadcast
     * receiver do not overlap.
     */
    private val onReloadRelay: Subject<Boolean> = PublishSubject.create<Boolean>().toSerialized()

    /**
     * The delegate runs on every assignment, even one that does not change the value, so the
     * drawer is opened or closed each time the flag is set.
     */
    private var drawerOpen by Delegates.observable(false) { _, _, new ->
        if (new) {
            drawerLayout.openDrawer(GravityCompat.START)
        } else {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Lazy because the synthetic tab views only exist after setContentView in onCreate.
     */
    private val tabs: List<TabView> by lazy {
        listOf(tab1, tab2, tab3)
    }

    /**
     * Set only when the activity was opened by a survey deep link in onCreate.
     */
    var deepLinkUrl: String? = null

    override fun onStart() {
        super.onStart()

        // Started again on every onStart, so the service is started again whenever the activity
        // comes back to the foreground.
        ContextCompat.startForegroundService(this, Intent(this, AppQueryService::class.java))
    }

    override fun onResume() {
        super.onResume()
        val shouldShowUsageDialog = UsageManagerDialogActivity.shouldDisplay(this)
        val shouldAutostart = TurnOnAutostartDialogActivity.shouldDisplay(this)

        // The usage dialog wins when both are due and receives the autostart flag; the autostart
        // dialog is shown directly only when the usage dialog is not needed.
        when {
            shouldShowUsageDialog -> UsageManagerDialogActivity.showDialog(this, shouldAutostart)
            shouldAutostart -> TurnOnAutostartDialogActivity.showDialog(this, showDisplayAutostartDialogWithStep)
        }

        // Runs off the main thread; the two callbacks both request a reload, so either outcome of
        // the check refreshes subscribers.
        thread {
            installPresenter.onAdditionalPackagesCheck(
                {
                    onReloadRelay.onNext(true)
                },
                {
                    onReloadRelay.onNext(true)
                }
            )
        }
        // Jumps to pager page 1 without animation before the fifth tutorial step, since that step
        // runs against the pager and drawer passed in.
        if (TutorialRepository.isRunning() && TutorialRepository.fourthStepDone) {
            pager.setCurrentItem(1, false)
            TutorialRepository.moveToFifthStep(this@HunterActivity, drawerLayout,
                pager)
        }

        // Reflects the current SDK state right away; the listener below then updates it once this
        // initialisation attempt finishes or fails.
        setAdjoeEnabled(Adjoe.isInitialized())
        Adjoe.init(this, "YOUR_ADJOE_SDK_HASH",
            Adjoe.Options().apply {
                setUserId(CommonPrefs.userId?.toString())
            },
            object : AdjoeInitialisationListener {
                override fun onInitialisationError(error: Exception?) {
                    if (error != null) {
                        logOrSendError(error)
                    }
                    setAdjoeEnabled(false)
                }

                override fun onInitialisationFinished() {
                    setAdjoeEnabled(true)
                    FirebaseCrashlytics.getInstance().log("adjoe initialized")
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated, and the install referrer and tutorial state are set up, before
        // super.onCreate runs.
        setContentView(R.layout.activity_main_main)
        if (!AppPrefs.isInstallReferrerCalled) {
            sendInstallRef()
        }
        // The same condition is checked again below to decide whether the tutorial prompt is
        // shown.
        if (!AppPrefs.tutorialPassed && AppPrefs.tutorialAllowed) {
            TutorialRepository.startTutorial()
        }
        super.onCreate(savedInstanceState)
        Analytics.onUserStartedDaily()
        Analytics.enableAnalyticsGathering()
        setupToolbar()
        setupTabLayout()
        setupPager()
        setupMenuLinks()


        hamburger.setOnClickListener {
            drawerOpen = true
        }
        menuCloseView.setOnClickListener {
            drawerOpen = false
        }
        FirebaseCrashlytics.getInstance().apply {
            setUserId(CommonPrefs.userId.toString())
            setCustomKey("userID", CommonPrefs.userId.toString())
            setCustomKey("appID", deviceIdSha)
        }

        // The "package" data scheme is needed because package broadcasts carry a package: URI.
        val intentFilter = IntentFilter()
        intentFilter.addDataScheme("package")
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)

        registerReceiver(packageChangedReceiver, intentFilter)
        presenter.refreshAAID()
        // Skipping marks the tutorial as passed, stops it, closes the task and restarts this
        // activity without a transition, so the main screen comes back in its non-tutorial state.
        if (!AppPrefs.tutorialPassed && AppPrefs.tutorialAllowed)
            showAlertDialog(R.string.tutorial_dialog_title, R.string.tutorial_dialog_message,
                {
                    // Positive button callback invoke
                    TutorialRepository.initializeFirstStep(this, mainView)
                },
                R.string.tutorial_dialog_yes, R.string.tutorial_dialog_skip,
                null, {
                    Analytics.tutorialDismiss(TutorialRepository.currentStep)
                    AppPrefs.tutorialPassed = true
                    TutorialRepository.stopTutorial(true)

                    finishAffinity()
                    val intent = Intent(this, HunterActivity::class.java)
                    this.startActivity(intent)
                    this.overridePendingTransition(0, 0)
                })

        // Only VIEW intents whose URL contains "survey/1" are handled; any other deep link opens
        // the default pager.
        if (intent?.action == Intent.ACTION_VIEW) {
            val url = intent?.data?.toString() ?: ""
            if (url.contains("survey/1")) {
                deepLinkUrl = url
                // The surveys have no pager page (TabItem.getTabs drops SURVEYS), so they open as a single screen.
                showFragment(LucidLandingFragment())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate; the relay is then completed so
        // subscribers see the stream end.
        unregisterReceiver(packageChangedReceiver)
        onReloadRelay.onComplete()
    }

    /**
     * Back first closes the drawer, then leaves a single-screen fragment for the pager, and only
     * otherwise takes the default back action.
     */
    override fun onBackPressed() {
        if (drawerOpen) {
            drawerOpen = false
        } else if (customFragmentView.visible) {
            setContainersVisibilities(true)
        } else {
            super.onBackPressed()
        }
    }

    override fun showUserData(user: User) {
        // The {pts} and {lvl} tokens in the string resources are replaced with the user's values,
        // e.g. pkt 120 turns "{pts}" into "120"; the same spanned text goes to the toolbar and the
        // drawer.
        menuUserNameView.text = "${user.name} (ID: ${user.id})"

        menuAvatarView.loadImageRounded(user.image)

        val pointsAndLevel = span {
            foregroundColor(R.color.turquoise) {
                +getString(R.string.pts).replace("{pts}", user.pkt.toString())
            }
            +"   "
            foregroundColor(R.color.level) {
                +getString(R.string.level).replace("{lvl}", user.level.toString())
            }
        }.build()
        points.text = pointsAndLevel
        menuPointsView.text = pointsAndLevel
    }

    /**
     * Does nothing while finishing, since the fragment transaction would run on a closing
     * activity.
     */
    override fun showFragment(fragment: HunterBaseFragment) {
        if (isFinishing) {
            return
        }
        // Index -1 matches no tab view, so every tab highlight is cleared.
        setChosenTab(-1)
        setContainersVisibilities(false, true)

        supportFragmentManager
            .beginTransaction()
            .replace(com.albedor.gamekitapp2.R.id.customFragmentView, fragment)
            .commit()
        // Forces the container to fill its parent before the fragment is shown.
        customFragmentView.layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        Analytics.setScreen(this, fragment.analyticsName)
    }

    override fun changeTabSelected(tab: TabItem) {
        // The offerwall tab opens an external activity instead of a pager page, so the pager and
        // highlight stay unchanged.
        if (tab == TabItem.AD_JOE_OFFERS) {
            startAdjoeOfferwall()
        } else {
            val pageIndex = tab.let {
                // SURVEYS (ordinal 3) shares pager page 2 with the tab before it. The resulting
                // index is used for both the pager page and the tab highlight.
                if (it == TabItem.SURVEYS) it.ordinal - 1 else it.ordinal
            }
            setContainersVisibilities(true, false)

            pager.setCurrentItem(pageIndex)
            // With an unbounded limit the pager keeps every page alive instead of discarding
            // off-screen ones.
            pager.setOffscreenPageLimit(Int.MAX_VALUE)
            val analyticsName = (pager.adapter as PagerAdapter).tabs[pageIndex].analyticsName
            Analytics.setScreen(this, analyticsName)

            setChosenTab(pageIndex)
        }
    }

    override fun onReloadRequired(): Observable<Boolean> {
        return onReloadRelay
    }

    override fun onRefreshUserData() {
        presenter.refreshUserData()
    }

    /**
     * Recreating reruns onCreate, which starts the tutorial and shows its prompt when the prefs
     * allow it.
     */
    override fun startTutorial() {
        this.recreate()
    }

    /**
     * Both flags default to false, so a call with no arguments hides both containers.
     */
    private fun setContainersVisibilities(pagerVisibility: Boolean = false, customFragmentViewVisibility: Boolean = false) {
        customFragmentView.visible = customFragmentViewVisibility
        // Hiding the container also removes its fragments, so returning to the pager discards the
        // single screen instead of leaving it attached.
        if (!customFragmentViewVisibility && !isFinishing) {
            customFragmentView.cleanFromFragments(supportFragmentManager)
        }
        pager.visible = pagerVisibility
    }

    private fun setupMenuLinks() {
        // Runs the menu action and closes the drawer afterwards
        fun onMenuClick(view: View, callback: () -> Unit) {
            view.setOnClickListener {
                callback()
                drawerOpen = false
            }
        }

        // Clears local prefs and the whole task before opening the intro screen, so back cannot
        // return to this activity.
        onMenuClick(logoutView) {
            info("Logout clicked")
            logout()
            Prefs.clear()
            finishAffinity()
            IntroActivityStarter.start(this)

        }
        onMenuClick(menuAppsItem) {
            changeTabSelected(TabItem.QUESTS)
        }
        onMenuClick(menuPointsItem) {
            changeTabSelected(TabItem.USER_QUESTS)
        }
        onMenuClick(menuShopItem) {
            showFragment(ShopFragment())
        }
        onMenuClick(menuExchangeItem) {
            showFragment(ExchangeFragment())
        }
        onMenuClick(menuHelpItem) {
            showFragment(HelpFragment())
        }
        onMenuClick(adjoeItem) {
            this.startAdjoeOfferwall()
        }
        // Whether the surveys entry is shown is read once, when the menu is set up in onCreate.
        if (AppPrefs.isSurveyEnabled) {
            menuLucidSurveys.visibility = View.VISIBLE
            onMenuClick(menuLucidSurveys) {
                showFragment(LucidLandingFragment())
            }
        } else {
            menuLucidSurveys.visibility = View.GONE
        }
        onMenuClick(menuHistoryItem) {
            showHistory()
        }
        onMenuClick(menuHowItWorksItem) {
            // Resetting tutorialPassed and recreating makes onCreate show the tutorial prompt
            // again; otherwise the static how-it-works screen is shown.
            if (AppPrefs.tutorialPassed && AppPrefs.tutorialAllowed) {
                AppPrefs.tutorialPassed = false
                changeTabSelected(TabItem.QUESTS)
                this.recreate()
            } else {
                showFragment(HowItWorksFragmentStarter.newInstance(true))
            }
        }
        onMenuClick(menuPointsView) {
            showHistory()
        }

        onMenuClick(menuRegulationsItem) {
            showFragment(RulesServiceFragment())
        }
        onMenuClick(menuTermsPointsItem) {
            showFragment(RulesPointsFragment())
        }
        onMenuClick(menuPrivacyPolicy) {
            showFragment(PrivacyPolicyFragment())
        }
    }

    private fun setupToolbar() {
        initToolbar(toolbar, false)
        points.setOnClickListener { showHistory() }
        supportActionBar?.elevation = 0f
    }

    private fun showHistory() {
        val fragment = HistoryFragmentStarter.newInstance()
        showFragment(fragment)
    }

    /**
     * zip pairs the three views with the tab list and stops at the shorter one, so any extra tab
     * items get no view.
     */
    private fun setupTabLayout() {
        tabs.zip(TabItem.getTabs()).forEachIndexed { i, (tabView, tab) ->
            tabView.text = getString(tab.textId)
            tabView.inUse = i == selectedTab
            tabView.setOnClickListener {
                changeTabSelected(TabItem.getTabs()[i])
            }
        }
    }

    private fun setChosenTab(index: Int) {
        tabs.forEach { it.inUse = false }
        // getOrNull lets out-of-range indexes such as -1 clear all highlights without throwing.
        tabs.getOrNull(index)?.inUse = true
    }

    /**
     * Returns early if an adapter is already attached, so a second call does not replace the
     * pages.
     */
    private fun setupPager() {
        with(pager) {
            if (adapter != null) return

            // Only tabs with a view get a page, and each such tab's creator is expected to be
            // non-null.
            val viewTabs = TabItem.getTabs().filter { it.hasView }.map { it.creator()!! }
            val pagerAdapter = PagerAdapter(supportFragmentManager, viewTabs)
            this.adapter = pagerAdapter
            Analytics.setScreen(this@HunterActivity, pagerAdapter.tabs[0].analyticsName)

            setCurrentItem(selectedTab)

            // Swipes are routed through changeTabSelected so the highlight and analytics screen
            // follow the visible page.
            onPageSelected {
                changeTabSelected(TabItem.getTabs()[it])
            }
        }
    }

    /**
     * Launch errors are logged instead of thrown, so a failed offerwall start leaves the screen as
     * it was.
     */
    private fun startAdjoeOfferwall() {
        try {
            startActivity(Adjoe.getOfferwallIntent(this@HunterActivity))
        } catch (e: Exception) {
            logOrSendError(e)
        }
    }

    /**
     * Posts to the UI thread so it can be called from the Adjoe listener callbacks whatever thread
     * they arrive on.
     */
    private fun setAdjoeEnabled(enabled: Boolean) {
        runOnUiThread {
            adjoeItem.isEnabled = enabled
            adjoeItem.setTextColor(ContextCompat.getColor(this@HunterActivity, if (enabled) R.color.textColorMenuItem else android.R.color.darker_gray))
            with(tab3) {
                this.isEnabled = enabled
                setColor(ContextCompat.getColor(this@HunterActivity, if (enabled) android.R.color.white else android.R.color.darker_gray))
            }
        }
    }

    /**
     * The referrer is fetched until a call succeeds or the feature is reported unsupported; both
     * set isInstallReferrerCalled, so onCreate stops calling this.
     */
    private fun sendInstallRef() {
        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.

                        val response = referrerClient.installReferrer
                        // The campaign referrer is stored in Firebase Analytics as the user
                        // property named by INSTALL_REFERER_KEY.
                        val campaignReferrer = response.installReferrer
                        AppPrefs.isInstallReferrerCalled = true
                        AppPrefs.clearCache()
                        FirebaseAnalytics.getInstance(this@HunterActivity).setUserProperty(INSTALL_REFERER_KEY, campaignReferrer)

                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app.

                        AppPrefs.isInstallReferrerCalled = true
                        AppPrefs.clearCache()

                    }
                    // The flag is left unset here, so the next onCreate tries again; response
                    // codes not listed also leave it unset.
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE ->
                        // Connection couldn't be established.
                        Unit
                }
                // The connection is closed after every handled response code, including the
                // unavailable case.
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    companion object {
        const val INSTALL_REFERER_KEY = "campaign"
    }
}
