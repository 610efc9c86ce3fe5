/*
 * Sends a logout request for the manager account, using the stored manager token and the shared
 * jsonObject as the body. On the main thread it shows the server's message, and on success it runs
 * the common logout routine. Errors are printed, and the progress bar is then hidden either way.
 */
package com.cyvazo.yumboxmanager.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.retrofitService.Services
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.userLogoutApi(context: MainActivity, services: Services){
    // jsonObject is a shared member, so it is cleared to drop keys from earlier requests.
    jsonObject.clear()
    jsonObject.put("typeId",Cs.MANAGER_TYPE)
    try {
        // A missing prefs or token throws here, and the catch skips the request.
        val cmt =App.prefs!!.managerToken!!
        val response = services.userLogoutApi(cmt,jsonObject)

        // Toasts and the logout routine need the main thread.
        withContext(Dispatchers.Main){
            Cm.sop("val of response $response")
            if (response.isSuccessful){
                Toast.makeText(baseContext, response.message(), Toast.LENGTH_LONG).show()
                Cm.logoutFunc(this@userLogoutApi, Handler(Looper.getMainLooper()))
            }else{
                Toast.makeText(baseContext, response.message(), Toast.LENGTH_LONG).show()

            }
        }

    } catch (e: Exception) {
        e.printStackTrace()

    }

    // Hide the progress indicator whether or not the request succeeded
    runOnUiThread {
        val pb = findViewById<ProgressBar>(R.id.progress_n)
        pb.visibility = View.GONE
    }

}
