/*
 * Base fragment that relays its lifecycle to presenters registered through presenter(). Each
 * lifecycle callback walks the registered lazies, so the first callback builds any presenter not
 * yet accessed. ActivityStarter fills arguments on view creation and saves them with instance
 * state. Showing dialogs are cancelled on destroy, and errors are forwarded to the host activity.
 */
package com.albedor.dogryapp.view.fragments

import activitystarter.ActivityStarter
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.albedor.dogryapp.view.Presenter
import com.albedor.dogryapp.view.PresenterView
import kotlin.Lazy

abstract class BaseFragmentWithPresenter(@LayoutRes layoutId: Int) : BaseFragment(layoutId), PresenterView {

    /**
     * Registration order is the order in which presenters receive callbacks.
     */
    private var lazyPresenters = emptyList<Lazy<Presenter>>()

    protected var dialogs = emptyList<Dialog>()

    /**
     * Only presenters registered before a callback fires receive it, so this is meant for property
     * initializers.
     */
    fun <T : Presenter> presenter(init: () -> T): Lazy<T> {
        val lazyPresenter = lazy(init)
        lazyPresenters += lazyPresenter
        return lazyPresenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Arguments are filled before super and before presenters are created, so both can read
        // them.
        ActivityStarter.fill(this, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        lazyPresenters.forEach { presenterLazy ->
            presenterLazy.value.onCreate()
        }
    }

    override fun onStart() {
        super.onStart()

        lazyPresenters.forEach { presenterLazy ->
            presenterLazy.value.onStart()
        }
    }

    override fun onResume() {
        super.onResume()

        lazyPresenters.forEach { presenterLazy ->
            presenterLazy.value.onResume()
        }
    }

    override fun onDetach() {
        super.onDetach()

        lazyPresenters.forEach { presenterLazy ->
            presenterLazy.value.onPause()
        }
    }

    override fun onStop() {
        super.onStop()

        lazyPresenters.forEach { presenterLazy ->
            presenterLazy.value.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        lazyPresenters.forEach { presenterLazy ->
            presenterLazy.value.onDestroy()
        }

        // Runs after the presenters are destroyed, cancelling only dialogs still on screen.
        dialogs.filter { it.isShowing }.forEach { it.cancel() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ActivityStarter.save(this, outState)
    }

    /**
     * If the host activity is not a PresenterView, the error is dropped.
     */
    final override fun handleError(e: Throwable) {
        (activity as? PresenterView)?.let { it.handleError(e) }
    }

    final override fun handleErrorAndFinish(e: Throwable) {
        (activity as? PresenterView)?.let { it.handleErrorAndFinish(e) }
    }
}
