// Stand-in for Firebase Messaging: records that a token sync was started.
package com.google.firebase.messaging

class FirebaseMessaging {
    @JvmField var syncStarted = false

    fun k() {
        syncStarted = true
    }

    companion object {
        @JvmField val l = Any()
    }
}
