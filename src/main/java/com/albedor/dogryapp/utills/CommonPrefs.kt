/*
 * Persisted app settings. Each property reads and writes a preference under its key through the
 * holder's delegates.
 */
package com.albedor.dogryapp.utills

import com.marcinmoskala.kotlinpreferences.PreferenceHolder

object CommonPrefs : PreferenceHolder() {
	var token: String? by bindToPreferenceFieldNullable("TokenKey", false)
	var userId: Int? by bindToPreferenceFieldNullable("UserIdKey", true)
	/**
	 * These read as 0 and false until first written.
	 */
	var lastTimeLogged: Long by bindToPreferenceField(0L, "LastTimeLogged", false)
	var isUsersEnabled: Boolean by bindToPreferenceField(false, "isUsersEnabled", false)
}
