// Stand-in for Firebase Cloud Messaging, which can't be reached here: the registration token that
// the backend pushes new orders to is made on the device, a random id kept for as long as the
// app's process lives (the app stores it in its own preferences), and comes back through a
// completed Play services Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val registrationToken = UUID.randomUUID().toString()

    /**
     * Completed at once, unlike Firebase's network fetch.
     */
    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    companion object {
        private val messaging = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = messaging
    }
}
