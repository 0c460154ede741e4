package com.albedor.dogryapp.policy

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.albedor.dogryapp.utills.openUrl

/**
 * Links followed inside the page open outside the app, and the page itself stays. On API 24+ the
 * request form of shouldOverrideUrlLoading comes here too.
 */
open class LinkOpeningWebViewClient(private val context: Context) : WebViewClient() {

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        context.openUrl(url)
        return true
    }
}
