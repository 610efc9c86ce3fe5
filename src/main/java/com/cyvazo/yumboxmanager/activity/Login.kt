/*
 * A login screen reads a phone number and code, checks them, and posts them with the stored push
 * token, language and device token. On success it saves the session (raw response, manager token,
 * outlet id, dialing code) in App.prefs and opens MainActivity. A device token is requested as the
 * screen opens, and a login request is sent only once that token is stored. The network call runs
 * on the IO dispatcher, and every UI update switches back to the main thread.
 */
package com.cyvazo.yumboxmanager.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class Login : AppCompatActivity() {
    /**
     * The request body lives as long as the activity, so each attempt overwrites the same four
     * keys.
     */
    val jsonObject = HashMap<String, String>()

    /**
     * Companion fields outlive the activity instance; validationCheck overwrites username and
     * password on each tap, while language stays as set.
     */
    companion object {
        var username = ""
        var password = ""
        var language = "EN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get Firebase Token
        Cm.get_device_token(this)
        setContentView(R.layout.activity_login)

        val tvLogin = findViewById<TextView>(R.id.tv_login)
        tvLogin.setOnClickListener { validationCheck() }
        val signUp= findViewById<TextView>(R.id.signUp)
        signUp.setOnClickListener {
            // Assigns the activity's own intent property, replacing the Intent that started Login.
            intent = Intent(baseContext, SignUp::class.java)
            startActivity(intent)
        }
    }

    // Validation Check
    private fun validationCheck() {
        val phoneNumber: EditText = findViewById(R.id.phoneNumber)
        username = phoneNumber.text.toString()
        val verifyCode: EditText = findViewById(R.id.verifyCode)
        password = verifyCode.text.toString()
        // A number shorter than seven characters is rejected before the password is looked at,
        // e.g. six digits shows enterUserNameTxt.
        if (username.length < 7) {
            Toast.makeText(this, Cm.getStrFromRes(this, R.string.enterUserNameTxt), Toast.LENGTH_SHORT).show()
        } else if (password.isEmpty()) {
            Toast.makeText(this, Cm.getStrFromRes(this, R.string.enterPasswordTxt), Toast.LENGTH_SHORT).show()
        } else {
            // Both !! throw if prefs or the stored token are null, so preferences must be
            // initialised before a tap.
            val fcmToken: String = App.prefs!!.fcmToken!!

            // Check if Firebase Token is set
            if (Cm.enterEmptyIfNull(fcmToken)!="") {
                getLoginResponse()
            } else {
                // This tap sends no login request; it only asks for the token again.
                Cm.get_device_token(this)
            }
        }
    }

    // Get Login Response
    private fun getLoginResponse() {
        // A fresh service per attempt picks up whatever BaseUrl holds at that moment.
        val service = RetrofitFactory.makeRetrofitService()
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.VISIBLE
        // This scope is not tied to the activity's lifecycle, so the request keeps running if
        // Login is closed.
        CoroutineScope(Dispatchers.IO).launch {
            jsonObject.put("username", username)
            jsonObject.put("password", password)
            jsonObject.put("language", language)
            jsonObject.put("deviceToken", Cm.enterEmptyIfNull(App.prefs!!.fcmToken!!))

            try {
                // Non-2xx statuses come back inside response rather than as an exception, so the
                // else branch below handles them.
                val response = service.getLoginResponse(jsonObject)
                withContext(Dispatchers.Main) {
                    Cm.sop("val of response $response")
                    progressBar.visibility = View.GONE
                    val gson = Gson()
                    if (response.isSuccessful) {
                        // Reads only the first details entry of the first data entry; an empty
                        // list throws and lands in the final catch.
                        val loginResponse = response.body()!!
                        val strResponse = gson.toJson(loginResponse)
                        App.prefs!!.checkLogin = true
                        App.prefs!!.loginResponse = strResponse
                        App.prefs!!.managerToken = loginResponse.data[0].details[0].token
                        App.prefs!!.outleId = loginResponse.data[0].details[0].outletId
                        App.prefs!!.dialingCode = loginResponse.data[0].details[0].dialingCode

                        // Uses the dialing code stored on the previous line.
                        Cm.setCurrencyFormatUserLocale(App.prefs!!.dialingCode)
                        intent = Intent(baseContext, MainActivity::class.java)
                        startActivity(intent)
                        // Clears Login and every activity beneath it in the task, so Back from
                        // MainActivity does not return here.
                        finishAffinity()
                    } else {
                        // JSONObject throws if the error body is not JSON, such as a gateway's
                        // error page; the HTTP message is shown then.
                        try {
                            val errorBodyJson = JSONObject(response.errorBody()!!.string())
                            val msg = errorBodyJson.optString("msg")
                            Cm.showLongToast(this@Login, Cm.enterEmptyIfNull(msg))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(baseContext, Cm.enterEmptyIfNull(response.message()), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: HttpException) {
                // This handler stays on the IO thread and passes only the status code and
                // application context.
                networkResponse(e.code(), baseContext)
            } catch (e: IOException) {
                // A lost connection or a timeout.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    Cm.showLongToast(this@Login, R.string.internetError)
                }
            } catch (e: Exception) {
                // Other failures, such as a null body, are only logged.
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back closes the whole task rather than returning to an earlier screen.
        finishAffinity()
    }
}
