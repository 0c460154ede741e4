// Stand-in for Firebase Remote Config settings: holds the minimum fetch interval the app sets
// through `remoteConfigSettings { }`.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
