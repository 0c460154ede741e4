// Stand-in for Firebase KTX: the `Firebase` object that the Kotlin extensions (here
// `Firebase.remoteConfig`) hang on.
package com.google.firebase.ktx

object Firebase
