/*
 * A WebViewClient for policy pages that keeps the link handling of LinkOpeningWebViewClient and
 * reports load errors through a callback.
 */
package com.albedor.dogryapp.policy

import android.content.Context
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

class PolicyWebViewClient(
        context: Context,
        private val onLoadFailed: () -> Unit
) : LinkOpeningWebViewClient(context) {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // The callback receives no error details, and it may run once for each failed request.
        onLoadFailed()
    }
}
