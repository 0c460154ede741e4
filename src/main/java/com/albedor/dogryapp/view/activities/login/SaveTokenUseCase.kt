package com.albedor.dogryapp.view.activities.login

import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.utills.CommonPrefs

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

private val userRepository: UserRepository by UserRepository.getter()

// Stores the token, then loads the user and stores its id and survey flag
fun Observable<String>.saveTokenWithOtherData(): Observable<Any> = map {
    // Written before the user request, so it remains stored even when loading the user fails.
    CommonPrefs.token = it
    it
}
        .observeOn(Schedulers.io())
        .flatMap { userRepository.getUser() }
        .map {
            // Runs only after the user loads, on the io scheduler.
            CommonPrefs.userId = it.id
            AppPrefs.isSurveyEnabled = it.surveyEnabled
            it
        }
