/*
 * Sends a status change for one order and, on success, refreshes the part of the activity's UI
 * that matches the new status. invoke fills the activity's shared jsonObj with the order id and
 * status, plus the delivery type or rider id for some statuses, then posts it with the stored
 * manager token. The response is handled on the main dispatcher: a success refreshes a view and
 * closes the order detail dialog, and an error shows the body's "msg" as a toast.
 */
package com.cyvazo.yumboxmanager.activity

import android.widget.Toast
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.retrofitService.Services
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

class ChangeOrderStatusRequest(private val activity: MainActivity,private val orderId : String, private val oStatus : String, private val service : Services, private val type : Int ) {

    suspend operator fun invoke()
    {
            // jsonObj belongs to the activity and is reused by other requests, such as the
            // rider-list request, so it is cleared first; otherwise keys like riderId left from an
            // earlier call would be sent with this update.
            activity.jsonObj.clear()
            activity.jsonObj.put("orderId", orderId)
            activity.jsonObj.put("orderStatus", oStatus)
            // This integer decides both the extra keys in the body and which view is refreshed
            // after a success.
            val intStatus = Cm.getIntFromStr(oStatus)
            // When accepting, the delivery choice is sent as riderType.
            if(intStatus==Cs.ACCEPTED_BY_OUTLET) activity.jsonObj.put("riderType", activity.deliveryTypeStatus)
            if(intStatus==Cs.DISPATCHED)
            {
                val riderId = activity.selectedRiderId
                // The riderId key is added only when this check passes, so a dispatch with no
                // selected rider is sent without it.
                if(!Cm.enterEmptyIfNull(riderId).equals(""))
                {
                    activity.jsonObj.put("riderId", riderId)
                }

            }

            try {
                // If prefs or the token is null, the !! throws before any request is made; the
                // generic catch below then clears the running flag.
                val token = App.prefs!!.managerToken!!
                val response = service.updateOrderStatus(token, activity.jsonObj)
                // Toasts, view refreshes and the dialog dismissal touch Android views, so they
                // must run on the main thread.
                withContext(Dispatchers.Main) {
                    System.out.println("oosoosskksksksk")

                    println(response)
                    if (response.isSuccessful) {
                        // A successful response with no body throws here; the exception leaves
                        // withContext and is handled by the generic catch.
                        val modl = response.body()!!
                        println(modl.toString())
                        val gson = Gson()

                        val s = gson.toJson(modl)
                        println("jjjjjjjjjjjj")
                        println(s)


                            // When type is 0, refreshView(1) runs whatever the status is. Any
                            // other type picks the refresh by status: for example, type 1 with
                            // Cs.READY calls refreshForReady(0).
                            if(type==0)
                            {
                                activity.refreshView(1)
                            }
                            else {
                                Cm.sop("STATUS_TYPE "+intStatus)
                                when (intStatus) {
                                    Cs.NEW_ORDER, 0 -> {
                                        activity.refreshView(0)
                                    }
                                    Cs.ACCEPTED_BY_OUTLET, Cs.BEING_PREPARED -> {
                                        activity.refreshForPreparing(0)
                                    }
                                    Cs.READY -> {
                                        activity.refreshForReady(0)
                                    }
                                    Cs.DISPATCHED -> {
                                        activity.refreshForDispatch(0)
                                    }
                                    Cs.ON_THE_WAY -> {
                                        activity.refreshView(0)

                                    }
                                    Cs.DELIVERED -> {
                                        activity.refreshView(0)

                                    }
                                    else -> {
                                        // A status with no branch is only logged and no view is
                                        // refreshed, but the dialog below is still dismissed.
                                        println("Number too high")
                                    }
                                }
                            }
                        // This runs only on success, so after an error the detail dialog stays
                        // open.
                        activity.orderDetailDialog.dismiss()

                    } else {
                        val message = response.errorBody()!!.string()
                        // optString gives an empty string when there is no "msg" key. A body that
                        // is not JSON makes the constructor throw, and the generic catch handles
                        // it.
                        val failureRes = JSONObject(message).optString("msg")
                        val st = response.code()
                        Toast.makeText(
                            activity.baseContext,
                            failureRes,
                            Toast.LENGTH_LONG
                        ).show()
                        println("Failure is" + response.errorBody()!!.string())
                    }

                    // The running flag is cleared after every response, success or error, and in
                    // the exception paths, so later updates are not blocked.
                    Cs.updateOrderStatusApiRunning = false
                }
            } catch(e: HttpException) {
                val code = e.code()
                // The HTTP status code is passed to networkResponse together with the activity
                // context.
                networkResponse(code, activity.baseContext)
                Cs.updateOrderStatusApiRunning = false
            } catch(e: Exception) {
                // A lost connection or a timeout.
                e.printStackTrace()
                Cs.updateOrderStatusApiRunning = false
            }
    }

}
