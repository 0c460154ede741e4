package com.albedor.dogryapp.view.exchange

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.albedor.dogryapp.R
import com.albedor.dogryapp.utills.toast
import com.albedor.dogryapp.view.activities.main.HunterNavigator
import com.albedor.dogryapp.view.activities.showHunterNegativeSnack
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.albedor.dogryapp.view.getStringResourceByName
import com.marcinmoskala.kotlinandroidviewbindings.bindToVisibility
import com.user.sdk.events.ScreenName

/**
 * Exchanges gems for points: the bar picks how many of the current gems to exchange.
 */
@ScreenName(name = ExchangeFragment.SCREEN_NAME)
class ExchangeFragment : HunterBaseFragment(SCREEN_NAME, R.layout.fragment_exchange), ExchangeView {

    private val presenter by presenter { ExchangePresenter(this) }

    override var progressBarVisible: Boolean by bindToVisibility(R.id.progressView)

    private val amountSeekBar: SeekBar
        get() = requireView().findViewById(R.id.amountSeekBar)

    private val amountView: TextView
        get() = requireView().findViewById(R.id.amountView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        amountSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                amountView.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        view.findViewById<Button>(R.id.exchangeButton).setOnClickListener {
            presenter.onTransfer(amountSeekBar.progress)
        }
    }

    /**
     * The bar runs from 0 to the whole balance; a chosen amount above a new, lower balance is cut
     * down to it.
     */
    override fun setUpProgress(gems: Int) {
        requireView().findViewById<TextView>(R.id.gemsView).text = gems.toString()
        amountSeekBar.max = gems
        amountView.text = amountSeekBar.progress.toString()
    }

    // The points are shown by the host's toolbar and menu, which reload the user data.
    override fun setNewValuesResult(pointsBalance: Int, gemsBalance: Int) {
        setUpProgress(gemsBalance)
        (activity as? HunterNavigator)?.onRefreshUserData()
    }

    /**
     * messageIdName names a string resource; without one of that name the default success text is
     * shown. "{pts}" becomes the exchanged amount.
     */
    override fun displayResult(points: Int, messageIdName: String?) {
        val context = context ?: return
        val text = messageIdName?.let { context.getStringResourceByName(it) }
                ?: context.getString(R.string.exchange_success)
        context.toast(text.replace("{pts}", points.toString()))
    }

    override fun showExchangeError(messageIdName: String?) {
        val activity = activity ?: return
        activity.showHunterNegativeSnack(messageIdName?.let { activity.getStringResourceByName(it) }
                ?: activity.getString(R.string.exchange_error))
    }

    companion object {
        const val SCREEN_NAME = "Exchange"
    }
}
