// Stand-in for Firebase Installations, which can't be reached here: the installation token is
// made on the device, a random id kept for as long as the app's process lives (the app stores it
// in its own preferences), and comes back through a completed Play services Task.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

abstract class InstallationTokenResult {
    abstract val token: String
}

class FirebaseInstallations private constructor() {
    private val installationToken = UUID.randomUUID().toString()

    fun getToken(forceRefresh: Boolean): Task<InstallationTokenResult> =
        Tasks.forResult(object : InstallationTokenResult() {
            override val token = installationToken
        })

    companion object {
        private val installations = FirebaseInstallations()

        @JvmStatic
        fun getInstance(): FirebaseInstallations = installations
    }
}
