/*
 * Tests the start flow: the splash screen's first-start permission popup with its policy page,
 * where the splash sends the user next, the intro screen and the terms screen. launchSplash stores
 * a token, or none, in CommonPrefs and builds the splash. A zero AppPrefs.startupPermissionDate
 * makes the popup appear, and the token chooses between the intro and the main screen. Accepting,
 * or declining and then confirming, stores a nonzero date and moves on, while declining and then
 * refusing closes the app without storing one.
 */
package com.albedor.dogryapp.start

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.policy.PolicyWebViewFragment
import com.albedor.dogryapp.policy.RulesPointsFragment
import com.albedor.dogryapp.policy.RulesServiceFragment
import com.albedor.dogryapp.policy.ui.StartupPermissionPopup
import com.albedor.dogryapp.screens.webError
import com.albedor.dogryapp.screens.webRequest
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.intro.IntroActivity
import com.albedor.dogryapp.view.activities.intro.IntroActivityStarter
import com.albedor.dogryapp.view.activities.login.HunterLoginActivity
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.activities.register.HunterRegisterActivity
import com.albedor.dogryapp.view.activities.splash.SplashActivity
import com.albedor.dogryapp.view.activities.terms.TermsActivity
import com.albedor.dogryapp.view.activities.terms.TermsActivityStarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartJobsTest : ServerTest() {

    private val context get() = RuntimeEnvironment.getApplication()

    private fun launchSplash(token: String?): SplashActivity {
        CommonPrefs.token = token
        // The token is stored before the activity is built, so the splash sees it when it decides
        // where to go.
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { waitFor { true } }
    }

    /**
     * Returns null when the splash showed no popup, which the later-start test relies on.
     */
    private fun popupOf(activity: SplashActivity) =
        activity.supportFragmentManager.findFragmentByTag("Permission dialog") as StartupPermissionPopup?

    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * The policy WebView sits in a PolicyWebViewFragment added as a child under the webViewHolder
     * id, and that fragment's root view is the WebView itself.
     */
    private fun webViewIn(fragment: Fragment): WebView =
        (fragment.childFragmentManager.findFragmentById(R.id.webViewHolder) as PolicyWebViewFragment).requireView() as WebView

    /**
     * Unlike the shared View.texts helper, this version keeps only TextViews that are shown, so a
     * hidden message counts as absent.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    @Test
    fun firstStartShowsPopupWithPolicyAndOfflineCopy() {
        val splash = launchSplash(null)
        val popup = popupOf(splash)!!
        assertFalse(splash.isFinishing)
        assertNull(startedClass(splash))
        val web = webViewIn(popup)
        // On the first start the popup loads the privacy extract at once.
        assertEquals("https://policies.example/m/terms/privacy/extract/?language_gk=en", shadowOf(web).lastLoadedUrl)
        // No network for the page here: its failure brings in the bundled copy named by the URL's hash.
        shadowOf(web).webViewClient.onReceivedError(web, webRequest(shadowOf(web).lastLoadedUrl), webError(-2, "offline"))
        // The offline copy arrives as HTML data after the error, so the test waits for it before
        // reading it.
        waitFor { shadowOf(web).lastLoadData != null }
        assertTrue(shadowOf(web).lastLoadData.data.contains("Privacy summary"))
    }

    @Test
    fun acceptOrDeclineThenYesStoresDateAndLoadsApp() {
        // accept with no token goes to the intro; decline, then yes, with a token goes to the main screen
        for ((decline, token, expected) in listOf(
            Triple(false, null, IntroActivity::class.java),
            Triple(true, "token-1", HunterActivity::class.java))) {
            // Reset on each round, because the nonzero date left by the round before would skip
            // the popup.
            AppPrefs.startupPermissionDate = 0L
            val splash = launchSplash(token)
            val popup = popupOf(splash)!!
            if (decline) {
                popup.requireView().findViewById<Button>(R.id.declineButton)!!.performClick()
                waitFor { true }
                // Declining does not finish the splash; it shows a confirm dialog whose positive
                // button counts as yes.
                val confirm = ShadowDialog.getLatestDialog() as AlertDialog
                assertTrue(confirm.isShowing)
                assertFalse(splash.isFinishing)
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            } else {
                popup.requireView().findViewById<Button>(R.id.acceptButton)!!.performClick()
            }
            waitFor { true }
            // Both paths store the date, and both then start the expected screen and finish the
            // splash.
            assertTrue(AppPrefs.startupPermissionDate > 0L)
            assertEquals(expected.name, startedClass(splash))
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun popupStaysOneOnResumeAndAcceptWorksAfterRotation() {
        CommonPrefs.token = null
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A pause and resume must not add a second popup, so the count of popup fragments stays at
        // one.
        controller.pause().resume()
        waitFor { true }
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is StartupPermissionPopup })
        // recreate rebuilds the activity as a rotation does; the popup is still found by its tag,
        // and its accept button must drive the new splash instance.
        controller.recreate()
        waitFor { true }
        val splash = controller.get()
        popupOf(splash)!!.requireView().findViewById<Button>(R.id.acceptButton)!!.performClick()
        waitFor { true }
        assertEquals(IntroActivity::class.java.name, startedClass(splash))
    }

    @Test
    fun declineThenNoClosesAppWithoutDate() {
        val splash = launchSplash(null)
        popupOf(splash)!!.requireView().findViewById<Button>(R.id.declineButton)!!.performClick()
        waitFor { true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { true }
        // Saying no after declining leaves the date at zero, finishes the splash and starts
        // nothing.
        assertEquals(0L, AppPrefs.startupPermissionDate)
        assertTrue(splash.isFinishing)
        assertNull(startedClass(splash))
    }

    @Test
    fun laterStartGoesStraightOnByToken() {
        for ((token, expected) in listOf(null to IntroActivity::class.java, "token-1" to HunterActivity::class.java)) {
            // Any earlier nonzero date means the popup was answered before, so only the token
            // decides the next screen.
            AppPrefs.startupPermissionDate = 1_600_000_000_000L
            val splash = launchSplash(token)
            assertNull(popupOf(splash))
            assertEquals(expected.name, startedClass(splash))
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun introButtonsOpenScreensAndUnauthorizedShowsMessage() {
        for ((button, expected) in listOf(R.id.loginButton to HunterLoginActivity::class.java,
            R.id.registerButton to HunterRegisterActivity::class.java)) {
            // Each intro button starts its own screen and finishes the intro.
            val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
            intro.findViewById<View>(button)!!.performClick()
            assertEquals(expected.name, startedClass(intro))
            assertTrue(intro.isFinishing)
        }
        val message = context.getString(R.string.unauthorized_error)
        for (unauthorized in listOf(false, true)) {
            // The starter's flag controls the unauthorized message; texts sees only shown views,
            // so false must leave the message absent.
            val intent = IntroActivityStarter.getIntent(context, unauthorized)
            val intro = Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()
            waitFor { true }
            assertEquals(unauthorized, message in texts(intro.window.decorView))
        }
    }

    @Test
    fun termsShowServiceOrPointsRules() {
        for ((isPoints, fragment, url) in listOf(
            Triple(false, RulesServiceFragment::class.java, "https://policies.example/m/terms/service/"),
            Triple(true, RulesPointsFragment::class.java, "https://policies.example/m/terms/point-award/"))) {
            // The flag picks the points rules over the service rules, and each fragment loads its
            // own policy page.
            val intent: Intent = TermsActivityStarter.getIntent(context, isPoints)
            val terms = Robolectric.buildActivity(TermsActivity::class.java, intent).setup().get()
            waitFor { true }
            val shown = terms.supportFragmentManager.findFragmentById(R.id.detail_holder)!!
            assertEquals(fragment, shown.javaClass)
            assertEquals(url, shadowOf(webViewIn(shown)).lastLoadedUrl)
        }
    }
}
