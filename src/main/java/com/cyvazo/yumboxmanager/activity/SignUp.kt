/*
 * Signs a manager in by a restaurant number: the number is sent as "userName" to the check-mobile
 * service, and a successful reply stores a manager token and opens the OTP screen. The click
 * listener only checks that the field is non-empty before calling checkNumber. checkNumber shows a
 * progress bar, fills the shared jsonObject map and calls the service on an IO coroutine. All view
 * work, toasts and the screen change then switch back to the main thread with withContext. An
 * error reply is parsed as JSON so its "msg" can be shown, and an IOException shows a
 * connection-error toast.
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
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.cyvazo.yumboxmanager.retrofitService.Services
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

class SignUp : AppCompatActivity() {

    /**
     * Request body reused across taps; because put replaces the value under "userName", each call
     * sends only the latest number.
     */
    val jsonObject = HashMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        val tvDoneSignUp = findViewById<TextView>(R.id.tv_doneSignUp)
        tvDoneSignUp.setOnClickListener {

            val etMobileNumber = findViewById<EditText>(R.id.restroNumber)
            val resuMob = etMobileNumber.text

            // Only emptiness is tested, so spaces alone count as input and reach the server.
            if ((resuMob.length > 0)) {
                checkNumber()
            } else {
                Toast.makeText(
                    this,
                    R.string.enter_your_restro_id,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun checkNumber() {

        val retrofitService: Services = RetrofitFactory.makeRetrofitService()
        val progressBar: ProgressBar = findViewById(R.id.progress)
        progressBar.visibility = View.VISIBLE

        CoroutineScope(Dispatchers.IO).launch {


            val etRestroNumber = findViewById<EditText>(R.id.restroNumber)
            // The field is read again here rather than reused from the listener, so the value sent
            // is whatever the field holds when the coroutine runs.
            jsonObject.put("userName", etRestroNumber.text.toString())


            try {

                val response = retrofitService.getCheckMobileResponse(jsonObject)

                // The progress bar is hidden here, and on a lost connection below.
                withContext(Dispatchers.Main) {

                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    if (response.isSuccessful) {

                        val myMobRegisterModal = response.body()
                        val json: String = Gson().toJson(myMobRegisterModal)
                        // The token comes from the first details entry of the first data entry; an
                        // empty list throws, which escapes withContext and lands in the generic
                        // Exception catch after the progress bar is already hidden.
                        App.prefs!!.managerToken = myMobRegisterModal!!.data.get(0).details.get(0).token
                        println("Response is$myMobRegisterModal")
                        // This assigns the activity's own intent property before starting
                        // OtpActivity.
                        intent = Intent(baseContext, OtpActivity::class.java)
                        startActivity(intent)
                    } else {

                        val jobjerror = response.errorBody()
                        val msg = jobjerror!!.string()


                        // Shadows the jsonObject field; if the error body is not valid JSON this
                        // throws and the generic catch below swallows it, so no toast appears.
                        val jsonObject = JSONObject(msg)
                        var message = jsonObject.optString("msg")   // message shown to the user

                        val statusCode: Int = response.code()

                        println("Failure is" + msg)
                        Toast.makeText(
                            baseContext,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }

                }
            } catch (e: HttpException) {
                // Only the HTTP status code and a context are passed on; the progress bar is not
                // touched on this path.
                networkResponse(e.code(), baseContext)
            } catch (e: IOException) {
                // A lost connection or a timeout.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    Toast.makeText(baseContext, R.string.internetError, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
