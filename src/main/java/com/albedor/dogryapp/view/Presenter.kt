/*
 * Base class whose onDestroy disposes all Rx subscriptions collected in subscriptions; the other
 * lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.albedor.dogryapp.view

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

abstract class Presenter {
    var subscriptions = CompositeDisposable()

    open fun onCreate() {}

    open fun onDestroy() {
        subscriptions.dispose()
    }

    open fun onStart() {}

    open fun onStop() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}


}
