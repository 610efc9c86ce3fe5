/*
 * Polls the order endpoint every five seconds from a foreground service and passes new orders to
 * the main screen. onStartCommand puts the service in the foreground and starts a self-reposting
 * runnable on the main looper. Each tick skips the fetch while Cs.getNewOrderRunning or
 * Cs.updateOrderStatusApiRunning is set. The request runs on the IO dispatcher, and the reply is
 * handled on the main thread. Its first data element's details are either put into a MainActivity
 * launch when Cs.isMainVisible is false or sent as a local broadcast when it is true. onDestroy
 * removes pending callbacks, which ends the loop.
 */
package com.cyvazo.yumboxmanager.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.cyvazo.yumboxmanager.activity.MainActivity
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.HttpException

import java.util.HashMap

class NewOrderService :Service() {

    /**
     * Bound to the main looper, so the polling runnable, its rescheduling and the removal in
     * stopMainHandler all happen on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val TAG="NEW_ORDER_API-"
    override fun onCreate() {
        super.onCreate()
        println("Service Beacon ")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        println("${TAG}Service onstart command")
        startCustomForegroundService()

        handlerStart()

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY
    }

    private fun startCustomForegroundService(){
        // The notification id and the ongoing notification both come from Cm; the service stays in
        // the foreground while that notification is shown.
        startForeground(Cm.getServiceNotiId(this), Cm.getMyActivityNotification(this))

    }


    // Polls for new orders every 5 seconds unless another order request is in progress
    fun handlerStart(){
        // The runnable reposts itself after every run, whether or not a fetch started, so ticks
        // continue until stopMainHandler clears the handler.
        mainHandler.post(object : Runnable {
            override fun run() {

                    Cm.sop(TAG+"trying to run newOrderApi")
                if(!Cs.getNewOrderRunning && !Cs.updateOrderStatusApiRunning){
                    // Asks only for orders whose status matches Cs.NEW_ORDER, sent as the
                    // orderStatus parameter.
                    getNewOrderList("${Cs.NEW_ORDER}",0)

                }
                mainHandler.postDelayed(this, 5000)
            }
        })
    }

    private fun getNewOrderList(oStatus: String,type: Int ) {

        // With no network this tick sends nothing and leaves the running flag unchanged, so the
        // next tick tries again.
        if(Cm.isNetworkAvailable(this, true)) {

            val newRetrofitService = RetrofitFactory.makeRetrofitService()

            CoroutineScope(Dispatchers.IO).launch {
                val map = HashMap<String, String>()
                map["outletId"] = App.prefs!!.outleId.toString()
                map["orderOnline"] = "16001"
                map["orderStatus"] = oStatus

                try {
                    // Set before the request so the next handler tick sees the fetch as running;
                    // it is cleared on the main thread after the response is handled, or in the
                    // exception handlers.
                    Cs.getNewOrderRunning = true
                    // Any exception thrown here, or later inside the main-thread block, reaches
                    // the catch clauses below, which clear the running flag.
                    val response =
                        newRetrofitService.getNewOrder(App.prefs!!.managerToken!!, map)

                    // Switches to the main thread for the Toast, activity launch and broadcast,
                    // and to update the Cs flags that the handler reads on that thread.
                    withContext(Dispatchers.Main) {

                        if (response.isSuccessful) {
                            var jaDetail : JSONArray? = null
                            var orderList: NewOrder = response.body()!!
                            val gson = Gson()
                            var strResponse = gson.toJson(orderList)
                            println(strResponse)
                            // The body is turned back into JSON text so fields can be read by key;
                            // only a status of 1 counts as success.
                            val jobject = JSONObject(strResponse)

                            if (jobject.getInt("status") == 1) {
                                val jaData = jobject.optJSONArray("data")
                                // Only the first element of data is read; its details array is
                                // what gets passed on.
                                val myOrderCount: Int = Cm.getLengthOfJArray(jaData)
                                if (myOrderCount > 0) {
                                    var jobj = jaData.optJSONObject(0)
                                     jaDetail = jobj.optJSONArray("details")
                                    val jaOrderStatus = jobj.optJSONArray("orderStatus")

                                    for (i in 0..jaOrderStatus.length() - 1) {

                                        jaOrderStatus.optJSONObject(i).optInt("statusTypeId")
                                        jaOrderStatus.optJSONObject(i).optInt("orderCount")


                                    }


                                    var gsonDetail = gson.fromJson(jaDetail!!.toString(), Array<NewOrder.Data.Detail>::class.java)

                                    Cm.sop(TAG + "is checking visibility")
                                    // With the screen hidden and non-empty details, MainActivity
                                    // is launched with the details unless a status update is
                                    // running. With empty details it is launched with an empty
                                    // string extra.
                                    if (!Cs.isMainVisible) {

                                        if (Cm.getLengthOfJArray(jaDetail) > 0) {

                                            if (Cs.updateOrderStatusApiRunning) {

                                            } else {
                                                Cm.sop(TAG + "is opening new main activity")
                                                val intent = Intent(this@NewOrderService, MainActivity::class.java)
                                                // NEW_TASK is needed to start an activity from a
                                                // service context; SINGLE_TOP delivers the intent to
                                                // an existing top instance instead of creating
                                                // another.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                                intent.putExtra("jaDetail", jaDetail.toString())
                                                startActivity(intent)
                                            }


                                        } else {

                                            Cm.sop(TAG + "is opening new main activity")
                                            val intent = Intent(this@NewOrderService, MainActivity::class.java)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                            if (Cm.getLengthOfJArray(jaDetail) > 0) {
                                                intent.putExtra("jaDetail", jaDetail.toString())
                                            } else {
                                                intent.putExtra("jaDetail", "")
                                            }
                                            startActivity(intent)


                                        }

                                    } else {

                                        // With the screen visible, the details are broadcast to it
                                        // unless a status update is in progress.
                                        if (Cs.updateOrderStatusApiRunning) {

                                        } else {

                                            sendBroadcastFun(jaDetail)

                                        }


                                    }
                                }
                            } else {
                                // When status is not 1, jaDetail is still null here, so a visible
                                // screen receives a broadcast whose extra is the empty string.
                                if (Cs.isMainVisible) {

                                    sendBroadcastFun(jaDetail)
                                }
                            }
                        } else {
                            // Cm.checkSession receives the HTTP code. The error body's msg field
                            // is then shown in a toast, and a body that can't be parsed is only
                            // printed.
                            Cm.checkSession(this@NewOrderService, response.code(), mainHandler)
                            try {
                                var jobj = JSONObject(response.errorBody()!!.string())
                                val errorMessage = jobj.optString("msg")
                                response.code()
                                Toast.makeText(baseContext, errorMessage, Toast.LENGTH_LONG).show()
                                println("Failure is" + response.errorBody()!!.toString())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Cleared after both the success and the error path, so the next tick may
                        // fetch again.
                        Cs.getNewOrderRunning = false
                    }

                } catch (exception: HttpException) {
                    // networkResponse is given the HTTP code and the service's base context.
                    networkResponse(exception.code(), baseContext)
                    Cs.getNewOrderRunning = false
                } catch (exception: Exception) {
                    // A lost connection, a timeout or an unreadable reply: the next tick tries again.
                    exception.printStackTrace()
                    Cs.getNewOrderRunning = false
                }
            }
        }
    }
    /**
     * Sends a local, in-process broadcast with action Cs.NEW_REQUEST_BROADCAST_ACTION. The
     * jaDetail extra holds the array's JSON text, or an empty string when the array is null or
     * empty.
     */
    internal fun sendBroadcastFun(jaDetail: JSONArray?){
        Cm.sop("${TAG} SENT BROADCAST")
        var intent = Intent()
        intent.setAction(Cs.NEW_REQUEST_BROADCAST_ACTION)
        if (Cm.getLengthOfJArray(jaDetail) > 0) {
            intent.putExtra("jaDetail", jaDetail.toString())
        } else {
            intent.putExtra("jaDetail", "")
        }
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(intent)

    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        Cm.sop("${TAG}ontask removed is called")


    }

    override fun onDestroy() {
        super.onDestroy()
        Cm.sop("${TAG}ontask destroy is called")
        stopMainHandler()
    }

    private fun stopMainHandler(){
        // A null token removes every pending callback and message, including the reposted polling
        // runnable.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Returns null, so clients cannot bind; the service runs only through start requests.
        return null
    }
}
