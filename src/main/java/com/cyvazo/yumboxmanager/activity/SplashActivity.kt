/*
 * Full-screen launch screen that shows the app version and, after a 3-second delay, passes itself
 * to Cm.screenTypeToOpen. It first calls Cm.get_device_token and, when Cs.numberFormatLocale is
 * null, Cm.setCurrencyFormatUserLocale with the saved dialing code. onResume runs an availability
 * check on each resume and finishes the activity with a toast when it fails. The delayed callback
 * tests isFinishing, so nothing more is opened after such a finish.
 */
package com.cyvazo.yumboxmanager.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SplashActivity : AppCompatActivity() {
    var isTimeFinished: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // Failure to set the full-screen flag is only logged, so the splash still loads.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Cm.get_device_token(this)

        setContentView(R.layout.activity_splash)

        // After 3 seconds the next screen is chosen, unless onResume has already finished this
        // activity when offline.
        Handler(Looper.getMainLooper()).postDelayed({
            this.isTimeFinished = true
            if (!isFinishing) main_flow()
        }, 3000)


        val tv: TextView = findViewById(R.id.versionTv)
        // Text is the versionTxt resource, a hyphen, then the version name.
        Cm.setValueOrHideView(tv, Cm.getStrFromRes(this, R.string.versionTxt)+"-"+ Cm.getVersionName(this))

        // Set only when still null, so a value already in place is kept.
        if(Cs.numberFormatLocale ==null){
            Cm.setCurrencyFormatUserLocale(App.prefs!!.dialingCode)
        }
        try {
            // Failures getting the Crashlytics instance are only logged and do not stop startup.
            FirebaseCrashlytics.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!Cm.isNetworkAvailable(this)) {
            Cm.showLongToast(this, Cm.getStrFromRes(this, R.string.internetError))
            finish()
        }
    }


    private fun main_flow() {
        Cm.screenTypeToOpen(this)
    }
}
