/*
 * Fetches the outlet's online riders and opens a rider picker for one order when any are returned.
 * invoke puts only riderStatus into the activity's shared jsonObj and posts it with the manager
 * token. On the main dispatcher, the typed body is turned back into JSON with Gson so that status
 * and data[0].details can be read. orderId and oStatus are only handed on to selectRiderDialog.
 * The progress bar R.id.progress_n is hidden on every path, including thrown exceptions.
 */
package com.cyvazo.yumboxmanager.activity

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.retrofitService.Services
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

class SelectRiderRequest(private val activity: MainActivity, private val service : Services, private val orderId : Int, private val oStatus : Int) {

    suspend operator fun invoke()

    {
        // Clearing removes keys such as orderId left in the shared object by an earlier status
        // update, so that only riderStatus is sent.
        activity.jsonObj.clear()
        activity.jsonObj.put("riderStatus", Cs.RIDER_ONLINE)


        try {
            val token = App.prefs!!.managerToken!!
            val response = service.getOutletRiderList(token, activity.jsonObj)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val modl = response.body()!!
                    val gson = Gson()
                    val s = gson.toJson(modl)
                    println(s)

                    // The Gson round trip gives an org.json view of the body for the nested
                    // lookups. getInt throws when "status" is missing, and the generic catch then
                    // hides the progress bar.
                    val jsonObj = JSONObject(s)
                    val status = jsonObj.getInt("status")


                    // Any status other than 1 shows nothing; only the progress bar is hidden.
                    if (status == 1) {
                        val dataa = jsonObj.optJSONArray("data")
                        val dataLen = Cm.getLengthOfJArray(dataa)
                        // A missing or empty data array skips the picker and shows no toast.
                        if (dataLen > 0) {
                            // Only the first element of data is read.
                            val dataObj = dataa!!.optJSONObject(0)
                            val detailArr = dataObj.optJSONArray("details")

                            // When there is no details array, a no-riders toast is shown instead
                            // of the picker.
                            if (detailArr != null) {
                                activity.selectRiderDialog(orderId, oStatus, detailArr)

                            } else
                                Cm.showLongToast(activity, R.string.noRidersFound)
                        }
                    }
                } else {
                    val message = response.errorBody()!!.string()
                    // This inner catch stops an error body that is not JSON from skipping the
                    // progress-bar hide below.
                    try {
                        val failureRes = JSONObject(message).optString("msg")
                        Toast.makeText(activity.baseContext, failureRes, Toast.LENGTH_LONG).show()
                        println("Failure is" + response.errorBody()!!.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Execution is already on the main dispatcher here, so runOnUiThread runs the
                // block right away.
                activity.runOnUiThread {
                    val progress = activity.findViewById<ProgressBar>(R.id.progress_n)
                    progress.visibility = View.GONE
                }
           }
        } catch(e: HttpException) {
            val code = e.code()
            networkResponse(code, activity.baseContext)
            // The progress bar is hidden here as well, because the HTTP error path skips the block
            // above.
            activity.runOnUiThread {
                val progress = activity.findViewById<ProgressBar>(R.id.progress_n)
                progress.visibility = View.GONE
            }
        } catch(e: Exception) {
            // And on a lost connection or a timeout.
            e.printStackTrace()
            activity.runOnUiThread {
                val progress = activity.findViewById<ProgressBar>(R.id.progress_n)
                progress.visibility = View.GONE
            }
        }
   }
}
