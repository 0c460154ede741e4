/*
 * Uploads a messaging token through TokenRepository, using the given token or, when none is
 * passed, one fetched asynchronously from FirebaseInstanceId; upload errors go to logOrSendError.
 */
package com.albedor.dogryapp.view

import com.albedor.dogryapp.network.TokenRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.google.firebase.iid.FirebaseInstanceId

fun sendTokenUpdate(token: String? = null) {
    if (token == null) {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A failed task or a null token is dropped without any report.
                task.result?.token.let {
                    if (it != null) {
                        handleToken(it)
                    }
                }
            }
        }
    } else {
        handleToken(token)
    }
}

fun handleToken(token: String) {
    TokenRepository.get().updateToken(token).applySchedulers().subscribe(
            {},
            { logOrSendError(it) }
    )
}
