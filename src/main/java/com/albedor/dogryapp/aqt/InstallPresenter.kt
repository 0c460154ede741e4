/*
 * Reconciles the device's installed packages with two preference lists: packages the user should
 * install, and packages already recorded as installed. onAdditionalPackagesCheck computes the
 * differences and hands each package to onAppInstalled or onAppUninstalled. Those methods report
 * the change to the repository and update the lists once the call completes. The check and
 * onAppUninstalled return early while the tutorial runs; onAppInstalled has no such check.
 */
package com.albedor.dogryapp.aqt

import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.Prefs
import com.albedor.dogryapp.network.HunterRepository
import com.albedor.dogryapp.network.getInstalledApplicationsList
import com.albedor.dogryapp.tutorial.TutorialRepository
import com.albedor.dogryapp.utills.info
import com.albedor.dogryapp.utills.smartSubscribeBlocking
import com.albedor.dogryapp.view.logOrSendError

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InstallPresenter {
    private val hunterRepository by HunterRepository.getter()

    fun onAdditionalPackagesCheck(
        onAppUninstalledCallback: (() -> Unit)? = null,
        onInterestingAppInstalledCallback: (() -> Unit)? = null
    ) {
        if (TutorialRepository.isRunning()) return

        // The package list is read on the calling thread. The comparison, the repository calls and
        // the callbacks then run inside a GlobalScope coroutine, off that thread.
        val allPackages = getInstalledApplicationsList().map { it.packageId }
        GlobalScope.launch {
            val interestingAppsInstalled = Prefs.interestingAppsInstalled ?: emptyList()
            val appsToInstall = Prefs.appsToInstall ?: emptyList()
            // For example, with installed [a, b, c], recorded [b, d] and to-install [a, d],
            // installed becomes [a] and uninstalled becomes [d].
            val installedApps =
                (allPackages - interestingAppsInstalled).filter { appsToInstall.contains(it) }
            installedApps.forEach(::onAppInstalled)
            val uninstalledApps = interestingAppsInstalled - allPackages
            uninstalledApps.forEach(::onAppUninstalled)
            // Only one callback fires, and a new install takes precedence over an uninstall.
            if (installedApps.isNotEmpty()) {
                onInterestingAppInstalledCallback?.invoke()
            } else if (uninstalledApps.isNotEmpty()) {
                onAppUninstalledCallback?.invoke()
            }
        }
    }

    fun onAppUninstalled(packageName: String) {
        if (TutorialRepository.isRunning()) return
        this.info("Uninstalled GK app $packageName")
        applyTaskScheduler(hunterRepository.appUninstalled(packageName)).smartSubscribeBlocking(
            onError = ::logOrSendError,
            onComplete = {
                Analytics.uninstalled(packageName)
                Prefs.interestingAppsInstalled =
                    (Prefs.interestingAppsInstalled ?: emptyList()) - packageName
            }
        )
    }

    fun onAppInstalled(packageName: String) {
        this.info("Installed GK app $packageName")
        Analytics.onAppInstalled(packageName)
        applyTaskScheduler(hunterRepository.appInstalled(packageName)).smartSubscribeBlocking(
            onError = ::logOrSendError,
            onComplete = {
                Prefs.appsToInstall = (Prefs.appsToInstall ?: emptyList()) - packageName
            },
            onSuccess = { installed ->
                if (installed.isStarted) {
                    // A package joins the recorded list only when the response reports isStarted.
                    // On completion it leaves appsToInstall either way.
                    Prefs.interestingAppsInstalled =
                        (Prefs.interestingAppsInstalled ?: emptyList()) + packageName
                }
            })
    }

    companion object {
        /**
         * Work is subscribed and disposed on the IO pool, while results and completion callbacks
         * arrive on a new thread.
         */
        private fun <T> applyTaskScheduler(observable: Observable<T>): Observable<T> =
            observable
                .subscribeOn(
                    Schedulers.io()
                )
                .unsubscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    Schedulers.newThread()
                )
    }

}
