/*
 * Tests the shop grid and the gems-for-points exchange against the test server. openShop logs in,
 * opens the shop from the drawer and waits for its five items. The shop tests then tap items and
 * read either the purchase dialog that is started or the snack that explains a refusal. The
 * exchange tests set an amount and check the balances, toast or snack that follow. After each test
 * the main looper is idled for five seconds so that snacks left in the app-wide queue, which
 * lastSnack reads, time out.
 */
package com.albedor.dogryapp.screens

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.dialogs.FinishTransactionDialogActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// Tall enough for the whole shop grid
@Config(qualifiers = "h1200dp")
class ShopExchangeTest : ServerTest() {

    /** Lets shown snacks time out, so the app's snack queue is empty for the next test. */
    @After
    fun dismissSnacks() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    private fun openShop(): Pair<HunterActivity, RecyclerView> {
        val activity = openHunter()
        val list = activity.openFromMenu(R.id.menuShopItem).requireViewById<RecyclerView>(R.id.listView)
        // All five cells must be bound before positions are looked up; the tall-screen qualifier
        // on the class lets every one of them fit.
        waitFor { list.childCount == 5 }
        return activity to list
    }

    @Test
    fun shopShowsServerItemsAndOpensPurchaseOfAvailableItem() {
        val (activity, list) = openShop()
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        // texts collects each TextView's text in the cell in view order, here the name and then
        // the price.
        assertEquals(listOf("Voucher 5", "100 pts"), item.texts())
        waitFor { item.requireViewById<ImageView>(R.id.imageView).drawable != null }

        item.performClick()
        // A tap on an available item starts the purchase dialog as its own activity; the test
        // builds that activity from the captured intent to read what it received.
        val intent = shadowOf(activity).nextStartedActivity
        val dialog = Robolectric.buildActivity(FinishTransactionDialogActivity::class.java, intent).setup().get()
        assertEquals("Voucher 5", dialog.requireViewById<TextView>(R.id.shopItemNameView).text.toString())
        // The dialog's item carries an image URL that is formed on the test server's base URL.
        assertEquals(server.baseUrl() + "images/voucher5.png", dialog.item.imageUrl)
    }

    @Test
    fun itemUserCannotTakeShowsFirstReason() {
        val (activity, list) = openShop()
        // Voucher 20 lacks points and level, Voucher 10 the level, the gift card is out of stock
        for ((position, reason) in listOf(1 to "Not enough points", 3 to "Your level is too low", 4 to "Not available")) {
            // Each tap on an item that cannot be taken must make its listed reason the newest
            // snack; no purchase dialog may start, which is checked once after the loop.
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            waitFor { lastSnack() == reason }
        }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun exchangeSendsAmountAndShowsNewBalances() {
        val activity = openHunter()
        val view = activity.openFromMenu(R.id.menuExchangeItem)
        val gems = view.requireViewById<TextView>(R.id.gemsView)
        waitFor { gems.text.toString() == "50" }

        // Choosing 20 of the 50 gems: after the exchange the gem count drops to 30 and the header
        // points start with 140, as the server reports.
        view.requireViewById<SeekBar>(R.id.amountSeekBar).progress = 20
        view.requireViewById<View>(R.id.exchangeButton).performClick()
        val points = activity.requireViewById<TextView>(R.id.points)
        waitFor { gems.text.toString() == "30" && points.text.startsWith("140 pts") }
        assertEquals("20 gems exchanged for points", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedExchangeShowsServerMessage() {
        val activity = openHunter()
        val view = activity.openFromMenu(R.id.menuExchangeItem)
        val gems = view.requireViewById<TextView>(R.id.gemsView)
        waitFor { gems.text.toString() == "50" }

        // With the seek bar left untouched the server refuses the exchange; its message appears as
        // a snack and the gem count stays at 50.
        view.requireViewById<View>(R.id.exchangeButton).performClick()
        waitFor { lastSnack() == "Choose at least one gem" }
        assertEquals("50", gems.text.toString())
    }
}
