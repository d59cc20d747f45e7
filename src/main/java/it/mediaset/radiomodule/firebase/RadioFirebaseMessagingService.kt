/*
 * Receives Firebase Cloud Messaging callbacks: a new token is handed to the app's
 * RadioApplication, and incoming messages are only logged.
 */
package it.mediaset.radiomodule.firebase

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.mediaset.radiomodule.application.RadioApplication

const val TAG = "RadioMessagingService"

internal class RadioFirebaseMessagingService: FirebaseMessagingService(){

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "notToken onNewToken $token")
        // The cast expects the app's Application class to be RadioApplication. A blank token goes
        // to clearNotificationToken instead of being registered.
        with (application as RadioApplication) {
            if (token.isNotBlank()) {
                registerNotificationToken(token)
            } else {
                clearNotificationToken()
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "notToken onMessageReceived $message")
    }
}
