/*
 * Shows the help screen as an expandable list built from string resources. When the view is
 * created, showList uses reflection to read the string resource names and pairs each numbered
 * title with the content string of the same number. It turns both names into ids and wraps each
 * pair in a HelpItemAdapter for listView.
 */
package com.albedor.dogryapp.view.fragments.help

import android.os.Bundle
import android.view.View

import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.HelpPoint
import com.albedor.dogryapp.utills.setUpList
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.user.sdk.events.ScreenName

import kotlinx.android.synthetic.main.fragment_help.*

@ScreenName(name = HelpFragment.SCREEN_NAME)
class HelpFragment : HunterBaseFragment(HelpFragment.SCREEN_NAME, R.layout.fragment_help), HelpView {

    companion object {
        const val SCREEN_NAME = "Help"

        val items = listOf(
            HelpPoint(R.string.help_item_title_1, R.string.help_item_content_1),
            HelpPoint(R.string.help_item_title_2, R.string.help_item_content_2),
            HelpPoint(R.string.help_item_title_3, R.string.help_item_content_3),
            HelpPoint(R.string.help_item_title_4, R.string.help_item_content_4),
            HelpPoint(R.string.help_item_title_5, R.string.help_item_content_5)
        )
    }

    val presenter by presenter { HelpPresenter(this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showList()
    }

    // Builds the list from every help_item_title_N string that has a matching help_item_content_N, ordered by N
    private fun showList() {
        // Throws if the fragment is not attached; onViewCreated runs while it is.
        val context = context!!
        val adapters = getStringResourceNames().run {
            // matches requires the whole name to fit the pattern, so names with extra text after
            // the digits are skipped.
            val titleRegex = Regex("help_item_title_(\\d)+")
            val titlesList = filter { title -> titleRegex.matches(title) }
            // Takes the digits after the prefix, so help_item_title_12 is paired with 12.
            val numberedTitlesList = titlesList.map { title -> title to title.substringAfter("help_item_title_").toInt() }

            // Titles with no content string of the same number are dropped; sorting by the parsed
            // number puts 2 before 10, which sorting by name would not.
            numberedTitlesList.filter { (_, number) -> contains("help_item_content_$number") }
                .sortedBy { (_, number) -> number }
                .map { (title, number) ->
                    val titleResourceId = resources.getIdentifier(title, "string", context.packageName)
                    // Looks up each id by name in this app's package, since reflection supplies
                    // only the names.
                    val contentResourceId = resources.getIdentifier("help_item_content_$number", "string", context.packageName)

                    HelpPoint(titleResourceId, contentResourceId)
                }
        }.map { item -> HelpItemAdapter(item) }

        listView.setUpList(adapters)
    }

    // Names of all string resources
    private fun getStringResourceNames(): List<String> = R.string::class.java.declaredFields.map { it.name }
}
