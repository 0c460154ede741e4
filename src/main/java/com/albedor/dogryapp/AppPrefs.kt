/*
 * Holds persisted app settings as properties backed by preferences: each one reads and writes its
 * value under the given key and returns the default when nothing is stored. PreferenceHolder needs
 * the context and serializer that App.onCreate sets, so these properties must be used only after
 * that.
 */
package com.albedor.dogryapp

import com.marcinmoskala.kotlinpreferences.PreferenceHolder

object AppPrefs : PreferenceHolder()
{
    var startupPermissionDate: Long by bindToPreferenceField(0L, "StartupPermissionDate", false)

    /**
     * The key contains the capitalized build type, so each build type keeps its own stored URL;
     * for example, build type "debug" gives "BaseUrlKeyForVariantDebug".
     */
    var baseUrl: String by bindToPreferenceField(
            "https://api.appserver.example/",
            "BaseUrlKeyForVariant${BuildConfig.BUILD_TYPE.capitalize()}",
            true)

    var autostartShown: Boolean by bindToPreferenceField(false, "autostartShownKey", true)
    var tutorialPassed: Boolean by bindToPreferenceField(false, "tutorialPassed", false)
    var tutorialAllowed: Boolean by bindToPreferenceField(false, "tutorialAllowed", false)

    var aaid: String by bindToPreferenceField("", "adid", true)

    var isSurveyEnabled: Boolean by bindToPreferenceField(true, "isSurveyEnabled", false)

    var isInstallReferrerCalled: Boolean by bindToPreferenceField(false, "isInstallRefererCalled", true)
}
