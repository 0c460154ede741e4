/*
 * Shows a quest's icon and description, and on install starts the quest through the repository. It
 * then either installs the package directly or follows the offer link in a hidden WebView until it
 * reaches a final URL, which goes to openUrl. While a tutorial runs, the tutorial's fourth step is
 * attached to the install button once the button is laid out.
 */
package com.albedor.dogryapp.view.dialogs

import activitystarter.Arg
import activitystarter.MakeActivityStarter
import android.content.Context
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.Window
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.R
import com.albedor.dogryapp.model.Quest
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.albedor.dogryapp.utills.info
import com.albedor.dogryapp.utills.installApp
import com.albedor.dogryapp.utills.loadImage
import com.albedor.dogryapp.utills.openUrl
import com.albedor.dogryapp.utills.smartSubscribe
import com.albedor.dogryapp.view.showAndLogError
import com.marcinmoskala.activitystarter.argExtra
import com.marcinmoskala.kotlinandroidviewbindings.bindToVisibility
import com.user.sdk.events.ScreenName
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_install.*
import java.util.concurrent.TimeUnit

@MakeActivityStarter
@ScreenName(name = "Install dialog")
class InstallDialogActivity : BaseDialog("Install dialog") {

    @get:Arg
    val quest: Quest by argExtra()

    /**
     * Setting this shows or hides progressView, and the start-quest subscription drives it.
     */
    var loading: Boolean by bindToVisibility(R.id.progressView)

    private val repository: HunterRepository by HunterRepository.getter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_install)
        iconView.loadImage(quest.icon)
        // Every {app} placeholder in the string resource is replaced by the quest name.
        descriptionView.text = getString(R.string.install_dialog_description)
                .replace("{app}", quest.name)

        cancelButton.setOnClickListener { finish() }
        installButton.setOnClickListener {
            // This is logged before the request, so a click is counted even when starting the
            // quest fails.
            Analytics.onInstallClicked(quest)
            repository.startQuest(quest)
                    .applySchedulers()
                    .smartSubscribe(
                            onSubscribe = { loading = it },
                            onError = { showAndLogError(it) },
                            onSuccess = ::startRedirect)
        }

        makeSurroundingDarker()

        // The tutorial step needs the laid-out button, so it waits for the first global layout and
        // unregisters the listener so that it runs once.
        if (TutorialRepository.isRunning()) {
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    installButton.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    TutorialRepository.fourthStep(this@InstallDialogActivity, installButton)
                }
            }
            installButton.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations turns off the transition whenever the dialog leaves the
        // screen.
        overridePendingTransition(0, 0)
    }

    private fun startRedirect(quest: Quest) {
        val linkToOffer = quest.linkToOffer
        // Example: a null link, or one containing the store details URL, goes to installApp with
        // the package and the dialog closes; any other link is followed in the WebView, and the
        // dialog stays open until it resolves.
        if (linkToOffer != null && !linkToOffer.contains("https://play.google.com/store/apps/details?id=")) {
            openUrlForRedirection(linkToOffer)
        } else {
            this@InstallDialogActivity.installApp(quest.pkg)
            finish()
        }
    }

    private fun openUrlForRedirection(url: String) {
        webView.apply {
            webChromeClient = RedirectWebChromeClient(context)
            webViewClient = RedirectWebViewClient(::onRedirect, ::onRedirectionError)
            // JavaScript and automatic window opening are enabled so that script-driven redirects
            // can run, and the user agent becomes the JVM's http.agent property.
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                userAgentString = System.getProperty("http.agent")
            }
            loadUrl(url)
        }
    }

    private fun onRedirect(url: String) {
        openUrl(url)
        finish()
    }

    private fun onRedirectionError() {
        // The dialog stays open after the error, and the install button can be pressed again.
        showAndLogError(UnknownError())
    }

    /**
     * Every JavaScript alert, confirm and prompt is cancelled and reported as handled, so no
     * dialog appears while redirect pages load.
     */
    class RedirectWebChromeClient(val context: Context) : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.cancel()
            return true
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.cancel()
            return true
        }

        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
            result.cancel()
            return true
        }
    }

    /**
     * Remembers the newest URL that a page navigates to and reports it through onRedirect once
     * that page has loaded; main-frame errors go to onError.
     */
    class RedirectWebViewClient(private val onRedirect: (String) -> Unit,
                                private val onError: () -> Unit) : WebViewClient() {

        /**
         * This holds the pending one-second report, which is disposed whenever any page finishes.
         */
        var onRedirectFinish: Disposable? = null
        var lastRedirectUrl: String = ""

        /**
         * Returning false lets the WebView load the URL itself; this call only records it as the
         * newest target.
         */
        override fun shouldOverrideUrlLoading(view: WebView, urlToRedirect: String): Boolean {
            lastRedirectUrl = urlToRedirect
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return shouldOverrideUrlLoading(view, request.url.toString())
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            info("Finished")
            onRedirectFinish?.dispose()
            onRedirectFinish = null
            // The last redirect target has loaded; report it after a short delay unless another page follows
            if (lastRedirectUrl == url) {
                // Example: page A navigates to B, and B finishes while lastRedirectUrl equals B,
                // so B is reported one second later unless another page finishes first and
                // disposes this.
                onRedirectFinish = Observable.just(url).applySchedulers()
                        .delay(1, TimeUnit.SECONDS)
                        .smartSubscribe(onSuccess = { onRedirect(it) })
            }
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // An unsupported scheme (e.g. a store link) is handed over as the redirect target
            if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
                // This is cleared so that a later onPageFinished cannot match it and report a
                // second target.
                lastRedirectUrl = ""
                view.stopLoading()
                onRedirect(failingUrl)
            } else {
                // Any other error code ends the redirection through onError.
                onError()
            }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Like the older callback, only a failure of the page itself counts, not of its parts.
            if (!request.isForMainFrame) return
            val errorCode = error.errorCode
            val description = error.description.toString()
            val failingUrl = request.url.toString()
            // The values are passed to the older overload so that both callback paths share one
            // decision.
            onReceivedError(view, errorCode, description, failingUrl)
        }


    }
}
