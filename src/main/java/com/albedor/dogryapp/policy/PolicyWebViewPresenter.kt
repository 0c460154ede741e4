/*
 * Loads the bundled fallback copy of a policy page. The asset is found by hashing the page URL,
 * read on a background coroutine, and handed to the view on the main thread.
 */
package com.albedor.dogryapp.policy

import com.albedor.dogryapp.App
import com.albedor.dogryapp.view.Presenter
import java.math.BigInteger
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PolicyWebViewPresenter : Presenter() {
    var view: PolicyWebViewView? = null

    fun fetchCache(url: String) {
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch {
            // The hashed name comes from the full URL, language suffix included, so each language
            // variant needs its own asset.
            val content = App.instance.assets.open(getCacheFileName(url))
                    .bufferedReader()
                    .use { it.readText() }
            withContext(Dispatchers.Main) {
                view?.loadFromCache(content)
            }
        }
    }

    // Bundled asset name: hex SHA-256 of the page URL.
    internal fun getCacheFileName(url: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(url.toByteArray())
        // BigInteger(1, bytes) reads the digest as a positive number, and %064x pads it to 64 hex
        // digits. For example, a digest whose first byte is 0x0a yields a name that starts with
        // "0a" and not with "a".
        return String.format("%064x", BigInteger(1, bytes))
    }
}
