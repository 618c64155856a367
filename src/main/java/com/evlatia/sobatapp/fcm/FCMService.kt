/*
 * Hands each new Firebase messaging token to FCMTokenStore, which persists it.
 */
package com.evlatia.sobatapp.fcm

import com.google.firebase.messaging.FirebaseMessagingService

class FCMService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        FCMTokenStore.saveToken(this, token)
    }
}
