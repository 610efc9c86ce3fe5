/*
 * Fetches the outlet's orders for one status and applies the reply to MainActivity's tab counts,
 * order list and new-order bottom sheet. The request body is built from the activity's shared
 * jsonObject. The reply is handled on the main dispatcher, where it is re-serialized with Gson and
 * read through org.json by key. A status of 1 updates the per-status labels and replaces
 * orderData. Any other status resets the labels and list, but not for new-order requests. Every
 * handled exit hides the progress_n spinner and clears Cs.getNewOrderRunning, so callers can check
 * that flag before starting another load.
 */
package com.cyvazo.yumboxmanager.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.retrofitService.Services
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

    /**
     * Clears the shared request object first, so no field from an earlier request leaks into this
     * one. Loads can run at once (onCreate and onResume each start one), so the object is filled
     * under its lock and a copy is sent.
     */
    suspend fun MainActivity.loadNewOrders(oStatus: String, service: Services) {
        try {

            val body = synchronized(jsonObject) {
                jsonObject.clear()
                jsonObject.put("outletId", oId.toString())
                jsonObject.put("orderOnline", "16001")
                jsonObject.put("orderStatus", oStatus)
                HashMap(jsonObject)
            }
            // Set before the network call and cleared on every handled exit, success, error
            // response or exception.
            Cs.getNewOrderRunning = true
            // A null prefs or managerToken throws here, and the generic catch below still clears
            // the running flag.
            val response = service.getNewOrder(App.prefs!!.managerToken!!,
                body)

            // Everything in this block touches views, so it runs on the main dispatcher. The flag
            // is reset at the end of the block, after all view updates.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val newOrderData = response.body()

                    val gson = Gson()
                    // The typed body is turned back into JSON text so that its fields can be read
                    // by key with org.json.
                    val jsonString = gson.toJson(newOrderData)
                    println(jsonString)

                    val wholeJson = JSONObject(jsonString)
                    // getInt throws when "status" is absent, which lands in the generic catch.
                    // Only 1 is treated as success.
                    when (wholeJson.getInt("status")) {
                        1 ->{
                            val jsonArry1 = wholeJson.optJSONArray("data")
                            // An empty data array leaves labels, orderData and the adapter as they
                            // were.
                            if (jsonArry1.length()>0){
                                // Only the first data element is read. It carries both the order
                                // details and the per-status counts.
                                val obj2 = jsonArry1.optJSONObject(0)
                                val dataArry = obj2.optJSONArray("details")
                                val orderStatusArry = obj2.optJSONArray("orderStatus")

                                // running total over all statuses for the "all" tab
                                var total = 0
                                // The all-tab label is rewritten on every pass, so it ends with
                                // the sum of all counts. For example, counts of 2 (accepted) and 3
                                // (ready) give "… - 5". NEW_ORDER and unmatched types also add to
                                // this total.
                                for (i in 0..orderStatusArry.length()-1){
                                    val statusType = orderStatusArry.optJSONObject(i).optInt("statusTypeId")
                                    val count  = orderStatusArry.optJSONObject(i).optInt("orderCount")
                                    total +=count
                                    findViewById<TextView>(R.id.tv_all).setText("${Cm.getStrFromRes(ctx, R.string.allTxt)} - $total")
                                    when {
                                        // New orders get no label of their own here, but their
                                        // count is still part of the total.
                                        statusType==Cs.NEW_ORDER -> {
                                        }
                                        statusType==Cs.ACCEPTED_BY_OUTLET -> {
                                            findViewById<TextView>(R.id.tv_preparing).setText("${Cm.getStrFromRes(ctx, R.string.preparing)} - $count")
                                        }
                                        statusType==Cs.READY -> {
                                            findViewById<TextView>(R.id.tv_ready).setText("${Cm.getStrFromRes(ctx, R.string.readyTxt)} - $count")
                                        }
                                        statusType==Cs.DISPATCHED -> {
                                            findViewById<TextView>(R.id.tv_dispatch).setText("${Cm.getStrFromRes(ctx, R.string.dispatchedTxt)} - $count")
                                        }
                                        statusType==Cs.DELIVERED -> {
                                            findViewById<TextView>(R.id.tv_delivered).setText("${Cm.getStrFromRes(ctx, R.string.deliveredTxt)} - $count")
                                        }
                                        else -> {
                                            // A status type outside the five known constants is
                                            // only logged, though its count was already added to
                                            // total.
                                            println("Number too high")
                                        }
                                    }
                                }

                                // Replaces orderData wholesale. setOrderStatusAdapter and the
                                // bottom sheet read it afterwards.
                                orderData = gson.fromJson(dataArry.toString(), Array<NewOrder.Data.Detail>::class.java)
                                if (orderData.size>0)
                                    findViewById<TextView>(R.id.tv_no_order).visibility = View.GONE
                                else
                                    findViewById<TextView>(R.id.tv_no_order).visibility = View.VISIBLE

                                println("$oStatus      oooooooooooooss")
                                // A new-order request with at least one order slides the sheet
                                // only if neither dialog is showing, and otherwise refreshes
                                // nothing. Every other case, including a new-order request with
                                // zero orders, rebuilds the adapter from orderData.
                                if (Cm.getIntFromStr(oStatus) == Cs.NEW_ORDER && orderData.size>0) {
                                    if (!dialog.isShowing  && !orderDetailDialog.isShowing ) {
                                        slideUpDownBottomSheet()
                                    }
                                } else {
                                    setOrderStatusAdapter()
                                }
                            }
                        }
                        else -> {
                            // For any status other than NEW_ORDER, each tab label is reset to 0. A
                            // new-order request leaves the labels and list untouched.
                            if (Cm.getIntFromStr(oStatus)!=Cs.NEW_ORDER){
                                findViewById<TextView>(R.id.tv_no_order).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_all).setText("${Cm.getStrFromRes(ctx, R.string.allTxt)} - 0")
                                findViewById<TextView>(R.id.tv_preparing).setText("${Cm.getStrFromRes(ctx, R.string.preparing)} - 0")
                                findViewById<TextView>(R.id.tv_ready).setText("${Cm.getStrFromRes(ctx, R.string.readyTxt)} - 0")
                                findViewById<TextView>(R.id.tv_dispatch).setText("${Cm.getStrFromRes(ctx, R.string.dispatchedTxt)} - 0")
                                findViewById<TextView>(R.id.tv_delivered).setText("${Cm.getStrFromRes(ctx, R.string.deliveredTxt)} - 0")
                            }
                            if (Cm.getIntFromStr(oStatus)!=Cs.NEW_ORDER) {
                                // Parsing "[]" yields an empty array, so the rebuilt adapter shows
                                // no rows.
                                orderData =
                                    gson.fromJson("[]",
                                        Array<NewOrder.Data.Detail>::class.java)
                                setOrderStatusAdapter()
                            }
                        }
                    }

                } else {
                    Cm.checkSession(this@loadNewOrders, response.code(), Handler(Looper.getMainLooper()))
                    // the error body can only be read once
                    val errorString = response.errorBody()!!.string()
                    // A missing or non-JSON error body throws here and reaches the generic catch,
                    // which still hides the spinner.
                    val jsonObj = JSONObject(errorString)
                    Toast.makeText(baseContext, jsonObj.optString("msg"), Toast.LENGTH_LONG)
                        .show()
                    println("Failure is" + errorString)
                }
                // This block already runs on the main thread, so runOnUiThread executes the update
                // at once.
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.progress_n).visibility = View.GONE
                }
                Cs.getNewOrderRunning = false
            }
        } catch (e: HttpException) {
            // The HTTP status code is passed to networkResponse, which reports it using
            // baseContext.
            val intCode = e.code()
            networkResponse(intCode, baseContext)
            runOnUiThread {
                findViewById<ProgressBar>(R.id.progress_n).visibility = View.GONE
            }
            Cs.getNewOrderRunning = false
        } catch (e: Exception) {
            // A lost connection, a timeout or an error body that isn't JSON.
            e.printStackTrace()
            // This handler can be reached from the network call before the switch to
            // Dispatchers.Main, so the view change is posted to the UI thread.
            runOnUiThread {
                findViewById<ProgressBar>(R.id.progress_n).visibility = View.GONE
            }
            Cs.getNewOrderRunning = false
        }
    }
