/*
 * Handles new Firebase messaging registration tokens by running the base handling and passing each
 * token to debugPrint.
 */
package co.i84000.readingroom.pages.global

import co.i84000.readingroom.library.utils.debugPrint

import com.google.firebase.messaging.FirebaseMessagingService

class MessagingService : FirebaseMessagingService() {
    override fun onNewToken(token : String) {
        super.onNewToken(token)
        debugPrint(token)
    }
}
