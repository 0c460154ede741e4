// Stand-in for Firebase Remote Config: there is no server to fetch from, so the config stays on
// the defaults the app gives (the XML resource passed to setDefaultsAsync). The app reads no
// values, so none are parsed or served here.
package com.google.firebase.remoteconfig

import android.util.Log

class FirebaseRemoteConfig internal constructor() {
    private var settings: FirebaseRemoteConfigSettings? = null
    private var defaultsResId: Int = 0

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun setDefaultsAsync(resourceId: Int) {
        defaultsResId = resourceId
    }

    fun fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "nothing to fetch here; the defaults stay active")
    }
}
