/*
 * At process start, gets the Crashlytics instance unless Cs.isDemo is set, then creates the shared
 * Prefs held in the companion. It applies the device locale through Cm before calling
 * super.onCreate. prefs stays null until this runs.
 */
package com.cyvazo.yumboxmanager

import android.app.Application
import android.content.Context

import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.Prefs
import com.google.firebase.crashlytics.FirebaseCrashlytics

class App : Application() {
    companion object{
        var prefs: Prefs? = null
    }
    override fun onCreate() {
        if (!Cs.isDemo)
            try {
                FirebaseCrashlytics.getInstance()
            }catch (e:Exception){
                e.printStackTrace()
            }
        prefs = Prefs(applicationContext)
        Cm.setLocaleToDevice(applicationContext)
        super.onCreate()
    }
}
