package com.albedor.dogryapp.view

import com.albedor.dogryapp.network.TokenRepository
import com.albedor.dogryapp.utills.applySchedulers
import com.google.firebase.iid.FirebaseInstanceId

fun sendTokenUpdate(token: String? = null) {
    // With no token given, the current token is fetched asynchronously; a failed task or null
    // token sends nothing.
    if (token == null) {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnCompleteListener { it ->
            if (it.isSuccessful) {
                it.result?.token.let {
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
    // Success is ignored; errors are only logged or sent, never rethrown.
    val observable = TokenRepository.get().updateToken(token).applySchedulers()
    observable.subscribe(
            {},
            { logOrSendError(it) }
    )
}
