package com.albedor.dogryapp.policy

/**
 * The callback through which the presenter delivers the cached page HTML.
 */
interface PolicyWebViewView {
    fun loadFromCache(content: String)
}
