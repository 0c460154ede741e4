/*
 * Shows one policy page in a WebView and falls back to a bundled HTML copy when loading fails.
 * Creator sets policy before the fragment is attached. onViewCreated then builds the URL, installs
 * a PolicyWebViewClient whose failure callback asks the presenter for the cached page, and loads
 * the URL. The presenter calls back into loadFromCache on the main thread.
 */
package com.albedor.dogryapp.policy

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.albedor.dogryapp.BuildConfig
import com.albedor.dogryapp.R
import com.albedor.dogryapp.view.fragments.HunterBaseFragment
import com.user.sdk.events.ScreenName
import java.util.Locale

@ScreenName(name = PolicyWebViewFragment.SCREEN_NAME)
class PolicyWebViewFragment : HunterBaseFragment(SCREEN_NAME, R.layout.policy), PolicyWebViewView {

    /**
     * This must be set before onViewCreated runs. If it stays null, the WebView loads nothing.
     */
    var policy: Policies? = null
    private val presenter: PolicyWebViewPresenter by presenter{PolicyWebViewPresenter()}
    /**
     * Makes sure that only one cache fetch starts per fragment instance, even when several load
     * errors are reported.
     */
    private var fetchedCache = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.view = this
        view.findViewById<WebView>(R.id.policiesWebView).settings.javaScriptEnabled = true
        policy?.let {
            val url: String = when(it) {
                // Language is appended only for the "albedor" client, e.g. "...?language_gk=en";
                // otherwise the key stays empty.
                Policies.PERMISSION_POPUP_1 -> "${it.url}${if (BuildConfig.CLIENT == "albedor") Locale.getDefault().language else ""}"
                else -> it.url
            }
            // On the first load failure, fall back to the bundled copy of the page.
            view.findViewById<WebView>(R.id.policiesWebView).webViewClient =
                    PolicyWebViewClient(view.context) {
                        if (!fetchedCache) {
                            presenter.fetchCache(url)
                            fetchedCache = true
                        }
                    }
            view.findViewById<WebView>(R.id.policiesWebView).loadUrl(url)
        }
    }

    override fun loadFromCache(content: String) {
        // The view is null once the fragment's view has been destroyed, and in that case the
        // cached content is dropped.
        view?.findViewById<WebView>(R.id.policiesWebView)?.loadData(content, "text/html; charset=utf-8", "UTF-8")
    }

    class Creator {
        /**
         * policy is passed as a field and not in the arguments Bundle, so it lasts only as long as
         * this instance does.
         */
        fun createFragment(policy: Policies) = PolicyWebViewFragment().apply {
            this.policy = policy
        }
    }

    init {
        // A retained instance keeps policy and fetchedCache when the activity is recreated on a
        // configuration change.
        retainInstance = true
    }

    companion object {
        const val SCREEN_NAME = "Policies Web View"
    }
}
