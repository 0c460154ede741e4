/*
 * Checks three info screens opened from the main screen's drawer against the test server: the help
 * list, the how-it-works pager and the policy pages. Each test logs in through openHunter, taps a
 * drawer item with openFromMenu and then inspects the view of the fragment placed in the custom
 * fragment slot. The policy test also feeds a WebView load failure into the page's client, because
 * Robolectric loads no pages. It then checks that offline HTML was loaded in the page's place.
 */
package com.albedor.dogryapp.screens

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.view.fragments.howitworks.HowItWorksPageFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InfoScreensTest : ServerTest() {

    @Test
    fun helpListsNumberedItemsAndTapExpandsAndCollapses() {
        val activity = openHunter()
        val list = activity.openFromMenu(R.id.menuHelpItem) as RecyclerView
        // Waits until all five help rows are bound, so that the view holders looked up below
        // exist; findViewHolderForAdapterPosition returns null for positions that are not laid
        // out.
        waitFor { list.childCount == 5 }
        val titles = listOf(R.string.help_item_title_1, R.string.help_item_title_2, R.string.help_item_title_3,
            R.string.help_item_title_4, R.string.help_item_title_5)
        val contents = listOf(R.string.help_item_content_1, R.string.help_item_content_2, R.string.help_item_content_3,
            R.string.help_item_content_4, R.string.help_item_content_5)
        // The !! relies on the wait above, which ensured five laid-out rows for positions 0 to 4.
        val items = (0 until 5).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(titles.map { activity.getString(it) }, items.map { it.requireViewById<TextView>(R.id.titleView).text.toString() })
        assertEquals(contents.map { activity.getString(it) }, items.map { it.requireViewById<TextView>(R.id.textView).text.toString() })

        // The third item's extra text starts hidden, and two taps on its row must show it and then
        // hide it again, so the click handler toggles rather than only opening.
        val extra = items[2].requireViewById<View>(R.id.extraDescriptionView)
        assertEquals(View.GONE, extra.visibility)
        items[2].requireViewById<View>(R.id.itemHelpView).performClick()
        assertEquals(View.VISIBLE, extra.visibility)
        items[2].requireViewById<View>(R.id.itemHelpView).performClick()
        assertEquals(View.GONE, extra.visibility)
    }

    @Test
    fun howItWorksShowsThreePagesAndDotsFollowPager() {
        val activity = openHunter()
        val view = activity.openFromMenu(R.id.menuHowItWorksItem)
        val pager = view.requireViewById<ViewPager>(R.id.pagerView)
        val dots = view.requireViewById<TabLayout>(R.id.tabDotsView)
        val pages = listOf(R.string.info_screen_promo_1 to R.drawable.info_image_1,
            R.string.info_screen_promo_2 to R.drawable.info_image_2, R.string.info_screen_promo_3 to R.drawable.info_image_3)
        assertEquals(3, dots.tabCount)
        for ((i, page) in pages.withIndex()) {
            // Setting currentItem moves the pager, and the dots TabLayout is only checked after a
            // wait for its selected position to match.
            pager.currentItem = i
            waitFor { dots.selectedTabPosition == i }
            // A ViewPager keeps neighbouring page fragments alive as well, so several exist; the
            // pager's adapter marks only the current page as menu-visible, which lets single find
            // exactly one.
            val shown = activity.supportFragmentManager.fragments.filterIsInstance<HowItWorksPageFragment>()
                .single { it.isMenuVisible }.requireView()
            assertEquals(activity.getString(page.first), shown.requireViewById<TextView>(R.id.textView).text.toString())
            // createdFromResId tells which drawable resource the image was inflated from, so the
            // page's picture can be compared by resource id.
            assertEquals(page.second, shadowOf(shown.requireViewById<ImageView>(R.id.imageView).drawable).createdFromResId)
        }
    }

    @Test
    fun policyPageThatFailsShowsOfflineCopy() {
        val activity = openHunter()
        val pages = listOf(
            Triple(R.id.menuRegulationsItem, "https://policies.example/m/terms/service/", "Terms of service"),
            Triple(R.id.menuTermsPointsItem, "https://policies.example/m/terms/point-award/", "Point award rules"),
            Triple(R.id.menuPrivacyPolicy, "https://policies.example/m/terms/privacy/", "Privacy policy"))
        for ((item, url, title) in pages) {
            val holder = activity.openFromMenu(item)
            // The policy fragment adds its WebView holder as a child fragment; running the child
            // manager's pending transactions makes that view exist before it is looked up.
            activity.supportFragmentManager.findFragmentById(R.id.customFragmentView)!!.childFragmentManager.executePendingTransactions()
            val web = holder.requireViewById<WebView>(R.id.policiesWebView)
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            // Before any error, only the URL has been loaded and no HTML data has been passed to
            // the WebView.
            assertEquals(null, shadowOf(web).lastLoadData)

            // Robolectric's WebView loads nothing: report what a WebView reports when the host is unreachable
            shadowOf(web).webViewClient.onReceivedError(web, webRequest(url), webError(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"))
            // The error handler loads the offline copy as HTML data, possibly later, so the test
            // waits for data to appear before checking that its heading is the page's title.
            waitFor { shadowOf(web).lastLoadData != null }
            assertTrue(shadowOf(web).lastLoadData.data.contains("<h1>$title</h1>"))
        }
    }
}
