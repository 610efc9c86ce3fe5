// Stand-in for Firebase Crashlytics, which can't be reached here: the app only obtains the
// instance, so this one holds nothing and reports nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Works without FirebaseApp, unlike Firebase, which throws then.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
