/*
 * Runs the outlet's order screen. It shows a list of orders filtered by status tabs, a bottom
 * sheet of new orders, a full-screen detail dialog for accepting or cancelling one order, and a
 * rider picker. New-order payloads arrive as a "jaDetail" JSON string, either in the launch intent
 * or through a local broadcast. showWholeScreenDialogCode parses them into orderData, starts the
 * alert sound and opens the detail dialog for the first order. Status changes, rider lookups, list
 * loads and logout each start a coroutine on Dispatchers.IO after showing progress_n. orderData,
 * deliveryTypeStatus, selectedRiderId and the dialog fields are shared by these paths, so onCreate
 * must create dialog and orderDetailDialog before any payload is handled.
 */
package com.cyvazo.yumboxmanager.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvazo.yumboxmanager.Adapter.NewOrderAdapter
import com.cyvazo.yumboxmanager.Adapter.NewOrderItemAdapter
import com.cyvazo.yumboxmanager.Adapter.NewRiderListAdapter
import com.cyvazo.yumboxmanager.Adapter.OrderStatusAdapter
import com.cyvazo.yumboxmanager.App
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Model.LoginResponse
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.R
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.cyvazo.yumboxmanager.service.NewOrderService
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.bottom_sheet.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the click listener for the five status tabs and the logout text; onClick routes each tap
 * by view id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var ctx:Context
    /**
     * Status code of the selected tab. Each refreshFor method sets it, and the All tab click
     * resets it to 0. refreshView itself leaves it unchanged.
     */
    var statusType:Int=0
    /**
     * Bottom-sheet view. onCreate inflates one so the lateinit is set before refreshView passes it
     * to getNewOrderList, and slideUpDownBottomSheet replaces it with a fresh inflation on every
     * call.
     */
    lateinit var v:View
    /**
     * Orders backing both adapters; showWholeScreenDialogCode assigns it from an incoming payload.
     * setNewOrderAdapter and setOrderStatusAdapter read it, so calling either before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var orderData:Array<NewOrder.Data.Detail>
    /**
     * Items of the order shown in the detail dialog. It must be set before setOrderItemAdapter
     * builds its adapter from it.
     */
    private lateinit var orderItemData : Array<NewOrder.Data.Detail.ItemDetail>
    /**
     * notification and r are created on the first playSound call and reused, so later alerts
     * replay the same Ringtone instance.
     */
    lateinit var notification:Uri
    lateinit var r:Ringtone
    lateinit var orderDetailDialog : Dialog
    /**
     * Fallback player, created only when the Ringtone path throws. stopSound releases it and sets
     * it back to null, so the next fallback creates a new one.
     */
    var player:MediaPlayer?=null
    val jsonObject = HashMap<String, String>()
    val jsonObj = HashMap<String, String>()

    private lateinit var newOrderAdapter: NewOrderAdapter
    private lateinit var newRiderAdapter : NewRiderListAdapter
    lateinit var dialog: Dialog
    private lateinit var newOrderItemAdapter: NewOrderItemAdapter
    private lateinit var orderStatusAdapter: OrderStatusAdapter
    /**
     * Read once when the activity object is constructed. App.prefs must already be non-null at
     * that point or the !! throws.
     */
    val oId = App.prefs!!.outleId
    /**
     * Delivery choice checked when an order is accepted. It defaults to outlet delivery and is
     * changed by the detail dialog's two delivery toggles or by the status adapter's callback.
     * Accepting is refused while it is empty.
     */
    var deliveryTypeStatus : String = Cs.OUTLET_TYPE_DELIVERY
    var selectRiderDialog : Dialog ? = null
    /**
     * Rider chosen in the picker. The rider adapter callback sets it; opening the picker and
     * rebuilding the status list both clear it.
     */
    var selectedRiderId=""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        ctx=this
        val gson = Gson()
        // The stored login response must deserialize with at least one data entry holding at least
        // one detail, or the [0] indexing below throws and onCreate fails.
        val loginRes = gson.fromJson(App.prefs!!.loginResponse, LoginResponse::class.java)

        val restoName : TextView = findViewById(R.id.restoName)
        restoName.text = loginRes.data[0].details[0].outletDisplayName
        val mLayoutManager = LinearLayoutManager(applicationContext,
            LinearLayoutManager.VERTICAL, false)
        // reverseLayout places adapter position 0 at the bottom of rv_orders.
        mLayoutManager.reverseLayout = true
        mLayoutManager.stackFromEnd = true

        rv_orders.layoutManager = mLayoutManager
        v = layoutInflater.inflate(R.layout.bottom_sheet, null)

        ll_all.setOnClickListener(this)
        ll_preparing.setOnClickListener(this)
        ll_ready.setOnClickListener(this)
        ll_dispatch.setOnClickListener(this)
        ll_delivered.setOnClickListener(this)
        logoutTv.setOnClickListener(this)

        // Both dialogs are created up front because showWholeScreenDialogCode, called just below
        // for a launch with extras, dismisses dialog and reads orderDetailDialog.isShowing.
        dialog = BottomSheetDialog(ctx)
        orderDetailDialog = Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar)

        // A launch carrying extras is treated as a new-order notification; otherwise the full list
        // loads. An exception here is only logged, so the screen still opens.
        try {
            if (intent.getExtras() != null) {
                showWholeScreenDialogCode(intent)
            } else {
                Cs.getNewOrderRunning = false
                refreshView(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Cs.updateOrderStatusApiRunning = false
        // Runs 100 ms later on the main looper, after onCreate has returned. The start call only
        // runs when the running check on NewOrderService returns false.
        Handler(Looper.getMainLooper()).postDelayed(

            {
                if (!Cm.isMyServiceRunning(ctx, NewOrderService::class.java)){
                    Cm.startServiceAndBroadcastReceiver(ctx)
                }
            },
            100 // value in milliseconds
        )

    }

    /**
     * Builds a new bottom sheet on each call instead of reusing the one from onCreate, and
     * replaces dialog so later dismiss calls close this sheet. orderData must already be set,
     * since setNewOrderAdapter reads it.
     */
    fun slideUpDownBottomSheet() {
        v = layoutInflater.inflate(R.layout.bottom_sheet, null)
        dialog = BottomSheetDialog(this)
        val mLayoutManager = LinearLayoutManager(applicationContext,
            LinearLayoutManager.VERTICAL, false)
        v.rv_new_order.layoutManager = mLayoutManager
        setNewOrderAdapter(v)
        dialog.setContentView(v)
        dialog.show()
    }

    /**
     * Starts a looping alert. It tries the default notification Ringtone first and falls back to a
     * MediaPlayer on the same Uri if that throws. Each path checks isPlaying first, so repeated
     * calls while the alert sounds do not restart it.
     */
    private fun playSound(){
        try {
            if(!this::notification.isInitialized){
                notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
            if(!this::r.isInitialized) {
                r = RingtoneManager.getRingtone(applicationContext, notification)
            }
        }catch (e:Exception){
            e.printStackTrace()
            return
        }

        try {
            // Ringtone.isLooping exists only from API 28. On older devices the missing method
            // raises NoSuchMethodError, which is an Error rather than an Exception, so the second
            // catch below runs the same MediaPlayer fallback.
            r.isLooping = true
            if(!r.isPlaying){
                r.play()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                if(player==null){
                    player = MediaPlayer.create(this@MainActivity, notification)
                }
                player!!.isLooping = true
                if(!player!!.isPlaying){
                    player!!.start()
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                return
            }
        } catch (e: Error) {
            e.printStackTrace()
            try {
                if(player==null){
                    player = MediaPlayer.create(this@MainActivity, notification)
                }
                player!!.isLooping = true
                if(!player!!.isPlaying){
                    player!!.start()
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                return
            }
        }
    }

    /**
     * Shows progress and hands the request to ChangeOrderStatusRequest on an IO coroutine. dialog
     * is dismissed at once on the main thread without waiting for the result. type is 0 from the
     * cancel button and 1 from every other caller; this method only forwards it.
     */
    private fun changeOrderStatus(orderId:String, oStatus: String, type: Int){
        Cs.updateOrderStatusApiRunning = true
        val services = RetrofitFactory.makeRetrofitService()
        progress_n.visibility = View.VISIBLE
        // A new CoroutineScope is created per call and is not tied to the activity lifecycle, so
        // the request keeps running if the screen closes.
        CoroutineScope(Dispatchers.IO).launch {
            ChangeOrderStatusRequest(this@MainActivity, orderId, oStatus, services, type)()
        }
        dialog.dismiss()
    }

    /**
     * Shows progress and starts SelectRiderRequest on an IO coroutine. The status adapter calls it
     * with Cs.DISPATCHED for ready orders that require a rider.
     */
    private fun callSelectRiderApi(orderId: Int, oStatus: Int){
        val services = RetrofitFactory.makeRetrofitService()
        progress_n.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            SelectRiderRequest(this@MainActivity, services, orderId, oStatus)()
        }
    }

    private fun getNewOrderList(v: View, oStatus: String, type: Int){

        if(Cm.isNetworkAvailable(ctx, true)) {
            val services = RetrofitFactory.makeRetrofitService()
            // progress_n is forced visible here only when the converted status is positive and
            // differs from Cs.NEW_ORDER. The tab refresh methods have already shown it before
            // calling.
            if(Cm.getIntFromStr(oStatus)!=Cs.NEW_ORDER && Cm.getIntFromStr(oStatus)>0) {
                progress_n.visibility = View.VISIBLE
            }
            CoroutineScope(Dispatchers.IO).launch {
                loadNewOrders(oStatus, services)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun detailDialog(ctx: Context, rvData: NewOrder.Data.Detail) {

        Cm.keepScreenBackLightOn(this, true)
        if (!this::orderDetailDialog.isInitialized) orderDetailDialog =
            Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        window.setGravity(Gravity.CENTER)
        orderDetailDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        orderDetailDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        orderDetailDialog.setContentView(R.layout.order_detail_dalog)

        val mLayoutManager = LinearLayoutManager(
            applicationContext,
            LinearLayoutManager.VERTICAL, false
        )
        orderDetailDialog.findViewById<RecyclerView>(R.id.rv_order_detail).layoutManager = mLayoutManager
        orderItemData = rvData.itemDetails.toTypedArray()
        setOrderItemAdapter(orderDetailDialog, Cm.enterEmptyIfNull(rvData.orderCurrency))

        orderDetailDialog.setCancelable(false)
        // Requires paymentDetails to have at least one entry; both this line and the next read
        // index 0.
        Cm.setValueOrHideView(orderDetailDialog.findViewById(R.id.paymentModeLabelTv),rvData.paymentDetails[0].paymentTypeName)
        Cm.setValueOrHideView(orderDetailDialog.findViewById(R.id.amountToCollectTv),Cm.getTwoDigitDecimal(rvData.paymentDetails[0].paidAmount))
        // When the formatted paid amount is non-empty, the text set just above is replaced by the
        // same amount prefixed with the order currency and a space.
        if(!Cm.enterEmptyIfNull(Cm.getTwoDigitDecimal(rvData.paymentDetails[0].paidAmount)).equals("")) {
            orderDetailDialog.findViewById<TextView>(R.id.amountToCollectTv).text = rvData.orderCurrency + " " + Cm.getTwoDigitDecimal(rvData.paymentDetails[0].paidAmount)
        }
        // Toggles the misc details section and turns the arrow 180 degrees to match its state.
        orderDetailDialog.findViewById<LinearLayout>(R.id.payableAmtLl).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(orderDetailDialog.findViewById<LinearLayout>(R.id.miscDetailsLl).visibility==View.VISIBLE){
                    orderDetailDialog.findViewById<LinearLayout>(R.id.miscDetailsLl).visibility=View.GONE
                    orderDetailDialog.findViewById<ImageView>(R.id.arrowIv).rotation = 0.0f
                }
                else{
                    orderDetailDialog.findViewById<LinearLayout>(R.id.miscDetailsLl).visibility=View.VISIBLE
                    orderDetailDialog.findViewById<ImageView>(R.id.arrowIv).rotation = 180.0f
                }
            }
        })
        // This programmatic click runs the toggle once, so the starting state is the reverse of
        // the layout's: a section declared visible collapses, and a hidden one opens.
        orderDetailDialog.findViewById<LinearLayout>(R.id.payableAmtLl).performClick()
        // The row and its icon select the same option, so either is a tap target. The outlet and
        // company choices update deliveryTypeStatus, which the accept button checks.
        orderDetailDialog.findViewById<RelativeLayout>(R.id.outletDeliveryLl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                outletDeliveryFunc(orderDetailDialog.findViewById(R.id.outletDeliveryIv), orderDetailDialog.findViewById(R.id.companyDeliveryIv))
            }
        })
        orderDetailDialog.findViewById<ImageView>(R.id.outletDeliveryIv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                outletDeliveryFunc(orderDetailDialog.findViewById(R.id.outletDeliveryIv), orderDetailDialog.findViewById(R.id.companyDeliveryIv))
            }
        })
        orderDetailDialog.findViewById<RelativeLayout>(R.id.companyDeliveryLl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                companyDeliveryFunc(orderDetailDialog.findViewById(R.id.outletDeliveryIv), orderDetailDialog.findViewById(R.id.companyDeliveryIv))
            }
        })
        orderDetailDialog.findViewById<ImageView>(R.id.companyDeliveryIv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                companyDeliveryFunc(orderDetailDialog.findViewById(R.id.outletDeliveryIv), orderDetailDialog.findViewById(R.id.companyDeliveryIv))
            }
        })

        orderDetailDialog.findViewById<TextView>(R.id.tv_total_price).text =
            rvData.orderCurrency + " " + Cm.getTwoDigitDecimal(rvData.orderPayableAmount.toDouble())
        orderDetailDialog.findViewById<TextView>(R.id.tv_order_id).text =
            rvData.orderId.toString()

        Cm.setValueOrHideView(orderDetailDialog.findViewById(R.id.customerNameTv),Cm.getCustomerName(rvData))

        println("oooooooo")
        println(rvData.orderTime)

        // Parses the raw order time into a Date
        fun String.parseOrderTime(dateFormat: String = "yyyy-MM-dd HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
            // Parses in UTC with the given pattern. A string that does not match makes parse throw
            // ParseException, which propagates out of detailDialog.
            val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
            parser.timeZone = timeZone
            return parser.parse(this)!!
        }

        // Formats a Date for display in the given pattern
        fun Date.formatOrderTime(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
            val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
            formatter.timeZone = timeZone
            return formatter.format(this)
        }

        // The stored UTC time is shown as HH:mm in the device's zone; for example, 18:30 UTC on a
        // device at UTC+05:30 shows 00:00.
        orderDetailDialog.findViewById<TextView>(R.id.tv_time).text = rvData.orderTime.parseOrderTime().formatOrderTime("HH:mm")

        // The taxes row shows the converted service charge plus every entry's taxAmount. For
        // example, a service charge of 10 with taxes of 5 and 2.5 gives 17.5. With a null
        // orderTaxDetails and a zero service charge, the total is 0 and the row is hidden.
        var totalTaxAmount = Cm.stringToDoubleConverter(rvData.orderServiceChargesAmount)
        if (rvData.orderTaxDetails != null) {
            for (cn2 in 0 until rvData.orderTaxDetails!!.size) {
                totalTaxAmount += rvData.orderTaxDetails!![cn2].taxAmount
            }
        }
        if(Cm.getDoubleFromString(totalTaxAmount.toString())>0){
            orderDetailDialog.findViewById<TextView>(R.id.tv_taxes).text = rvData.orderCurrency+" "+Cm.getTwoDigitDecimal(totalTaxAmount.toString())
            orderDetailDialog.findViewById<LinearLayout>(R.id.taxesLl).visibility=View.VISIBLE
        }
        else{
            orderDetailDialog.findViewById<LinearLayout>(R.id.taxesLl).visibility=View.GONE
        }

        // The restaurant and delivery charge rows follow the same rule: shown with the currency
        // prefix only for a positive amount, otherwise GONE.
        if(Cm.getDoubleFromString(rvData.restaurantCharge)>0){
            orderDetailDialog.findViewById<TextView>(R.id.tv_restro_charges).text = rvData.orderCurrency+" "+Cm.getTwoDigitDecimal(rvData.restaurantCharge)
            orderDetailDialog.findViewById<LinearLayout>(R.id.restaurantChargesLl).visibility=View.VISIBLE
        }
        else{
            orderDetailDialog.findViewById<LinearLayout>(R.id.restaurantChargesLl).visibility=View.GONE
        }

        if(Cm.getDoubleFromString(rvData.orderDeliveryCharges)>0){
            orderDetailDialog.findViewById<TextView>(R.id.tv_delivery_charges).text = rvData.orderCurrency+" "+ Cm.getTwoDigitDecimal(rvData.orderDeliveryCharges)
            orderDetailDialog.findViewById<LinearLayout>(R.id.deliveryChargesLl).visibility=View.VISIBLE
        }
        else{
            orderDetailDialog.findViewById<LinearLayout>(R.id.deliveryChargesLl).visibility=View.GONE
        }

        // Cancel sends Cs.CANCELLED with type 0 and closes both the detail dialog and the bottom
        // sheet. Without network nothing is sent and the dialog stays open. The
        // keepScreenBackLightOn(false) call after the if runs in both cases.
        orderDetailDialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            if(Cm.isNetworkAvailable(ctx,true)) {
                stopSound()
                changeOrderStatus(
                    rvData.orderId.toString(),
                    "" + Cs.CANCELLED, 0
                )
                orderDetailDialog.dismiss()
                dialog.dismiss()
            }
            Cm.keepScreenBackLightOn(this, false)
        }
        // Accept is refused with a toast while deliveryTypeStatus is empty. Otherwise it stops the
        // alert and sends ACCEPTED_BY_OUTLET with type 1. Of the dialogs, only the bottom sheet is
        // dismissed, inside changeOrderStatus; the detail dialog stays as it is here.
        orderDetailDialog.findViewById<TextView>(R.id.tv_accept).setOnClickListener {
            if(Cm.isNetworkAvailable(ctx,true)) {
                if (deliveryTypeStatus.equals("")){
                    Cm.showLongToast(this,Cm.getStrFromRes(this,R.string.chooseDeliveryOption))
                }
                else {
                    stopSound()
                    println("clickkkkkkkk")
                    changeOrderStatus(rvData.orderId.toString(), "" + Cs.ACCEPTED_BY_OUTLET, 1)
                }
            }
            Cm.keepScreenBackLightOn(this, false)
        }

        orderDetailDialog.show()
    }

    /**
     * Builds a fresh picker from the rider JSON array on every call. On accept it sends oStatus
     * for orderId.
     */
    fun selectRiderDialog(orderId: Int, oStatus: Int, riderListJa: JSONArray) {

        // Each dialog starts with no rider picked.
        selectedRiderId=""
        selectRiderDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        window.setGravity(Gravity.CENTER)
        selectRiderDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        selectRiderDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        selectRiderDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        selectRiderDialog!!.setContentView(R.layout.select_rider_dialog)

        val mLayoutManager = LinearLayoutManager(applicationContext,LinearLayoutManager.VERTICAL, false)
        selectRiderDialog!!.findViewById<RecyclerView>(R.id.rv_order_detail).layoutManager = mLayoutManager

        setRiderListAdapter(selectRiderDialog!!, riderListJa)

        selectRiderDialog!!.setCancelable(true)
        // Cancel closes the picker, the bottom sheet and the detail dialog without sending any
        // status.
        selectRiderDialog!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                selectRiderDialog!!.dismiss()
                dialog.dismiss()
                orderDetailDialog.dismiss()
            }
        })

        selectRiderDialog!!.findViewById<TextView>(R.id.tv_accept).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // selectedRiderId is cleared when the dialog opens, so only a rider picked in this
                // dialog satisfies this check.
                if(selectedRiderId.equals("")){
                    Cm.showLongToast(this@MainActivity, Cm.getStrFromRes(this@MainActivity, R.string.selectRideLabel))
                }
                else {
                    // Only the order ID and status are passed; ChangeOrderStatusRequest reads the
                    // chosen rider ID from selectedRiderId.
                    changeOrderStatus("" + orderId, "" + oStatus, 1)
                    selectRiderDialog!!.dismiss()
                    dialog.dismiss()
                    orderDetailDialog.dismiss()
                }
            }
        })

        selectRiderDialog!!.show()
    }

    private fun setNewOrderAdapter(v :View){
        println(orderData.size.toString()+"  sizzzzzzzzzz")
        // Tapping an order loads its items and opens the detail dialog. A tap while the detail
        // dialog is already showing is ignored.
        newOrderAdapter = NewOrderAdapter(applicationContext, orderData, object : NewOrderAdapter.Onclick {
            override fun onEvent(rvData: NewOrder.Data.Detail, pos : Int) {
                orderItemData = rvData.itemDetails.toTypedArray()
                if (!orderDetailDialog.isShowing) {
                    detailDialog(this@MainActivity, rvData)
                }
            }

        })
        v.findViewById<RecyclerView>(R.id.rv_new_order).adapter = newOrderAdapter
        println("ppppp")
    }

    /**
     * This method and outletDeliveryFunc mirror each other: the chosen icon gets the theme colour,
     * the other gets dark grey, and deliveryTypeStatus records the choice.
     */
    private fun companyDeliveryFunc(outletDeliveryIv:ImageView, companyDeliveryIv: ImageView){
        Cm.setColorToImage(this,outletDeliveryIv,R.color.dark_grey)
        Cm.setColorToImage(this,companyDeliveryIv,R.color.clientThemeCol)
        deliveryTypeStatus = Cs.COMPANY_TYPE_DELIVERY
    }

    private fun outletDeliveryFunc(outletDeliveryIv:ImageView, companyDeliveryIv: ImageView){
        Cm.setColorToImage(this,outletDeliveryIv,R.color.clientThemeCol)
        Cm.setColorToImage(this,companyDeliveryIv,R.color.dark_grey)
        deliveryTypeStatus = Cs.OUTLET_TYPE_DELIVERY
    }

    /**
     * Binds orderData to the main list and hides progress. selectedRiderId is cleared before it is
     * passed to the adapter, so the adapter receives an empty rider ID.
     */
    fun setOrderStatusAdapter(){
        println(orderData.size.toString()+"  sizzzzzzzzzz")
        selectedRiderId=""
        orderStatusAdapter = OrderStatusAdapter(this,
            orderData,selectedRiderId,
            object : OrderStatusAdapter.Onclick {

                override fun onEvent(rvData: NewOrder.Data.Detail, pos : Int, deliveryTypeStatusTemp : String, selectedRiderIdTemp : String) {
                    Cm.sop("val of delivery executive type is "+deliveryTypeStatusTemp)
                    var status=0
                    var proceed=false

                    val orderId = rvData.orderId
                    val oStatus = rvData.orderStatus[0].orderStatusCode
                    // Each tap moves the order one step: NEW_ORDER to ACCEPTED_BY_OUTLET, then
                    // READY, then DISPATCHED; an order that needs a rider opens the rider picker,
                    // whose accept dispatches it. Any other status has no next step, so nothing is sent.
                    if (oStatus == Cs.NEW_ORDER) {
                        status = Cs.ACCEPTED_BY_OUTLET
                        // A non-empty delivery type from the row overrides the activity-wide
                        // choice. An empty one keeps the current value, which starts as outlet
                        // delivery.
                        if (!deliveryTypeStatusTemp.equals("")){
                            deliveryTypeStatus = deliveryTypeStatusTemp
                        }
                        if(deliveryTypeStatus.equals("")){
                            Cm.showLongToast(applicationContext,Cm.getStrFromRes(applicationContext,R.string.chooseDeliveryOption))
                        }
                        else{
                            proceed=true
                        }
                    } else if (oStatus == Cs.ACCEPTED_BY_OUTLET) {
                        proceed=true
                        status = Cs.READY
                    } else if (oStatus == Cs.READY) {
                        // A rider-mandatory order (isRiderMandatory == 1) only triggers the rider
                        // lookup. proceed stays false, so DISPATCHED is assigned but not sent. Any
                        // other value sends changeOrderStatus(orderId, DISPATCHED, 1) directly.
                        if (rvData.isRiderMandatory == 1) callSelectRiderApi(orderId, Cs.DISPATCHED)
                        else proceed=true
                        status = Cs.DISPATCHED
                    } else {
                        println("Number too high")
                        proceed=false
                    }
                    if(proceed){
                        changeOrderStatus(orderId.toString(), status.toString(),1)
                    }
                }
            })

        rv_orders.adapter = orderStatusAdapter
        progress_n.visibility = View.GONE
        println("ppppp")
    }

    private fun setRiderListAdapter(dialog:Dialog, ja : JSONArray){

        // Each tap stores the tapped rider's riderId value in selectedRiderId, so the last pick
        // wins when accept is pressed.
        newRiderAdapter = NewRiderListAdapter(applicationContext, ja, object : NewRiderListAdapter.Onclick {
            override fun onEvent(jsonObject: JSONObject) {
                selectedRiderId=Cm.insertEmptyIfNull(jsonObject, "riderId")
                Cm.sop("val of riderId obj "+jsonObject)
            }

        })
        dialog.findViewById<RecyclerView>(R.id.rv_order_detail).adapter = newRiderAdapter
        println("ppppp")
    }

    private fun setOrderItemAdapter(dialog:Dialog, currency : String){
        newOrderItemAdapter = NewOrderItemAdapter(applicationContext, orderItemData, currency)

        dialog.findViewById<RecyclerView>(R.id.rv_order_detail).adapter = newOrderItemAdapter
        println("ppppp")
    }

    /**
     * Highlights the All tab and requests every status. statusType is left unchanged; only the All
     * tab click resets it to 0.
     */
    fun refreshView(type:Int){
        selectThis(ll_all,tv_all)
        unselectThis(ll_preparing,tv_preparing)
        unselectThis(ll_ready,tv_ready)
        unselectThis(ll_dispatch,tv_dispatch)
        unselectThis(ll_delivered,tv_delivered)
        progress_n.visibility = View.VISIBLE

        getNewOrderList(v, Cs.ALL_ORDER_STATUS, type)
    }

    /**
     * refreshForPreparing, refreshForReady, refreshForDispatch and refreshForDelivered share one
     * pattern. Each highlights its own tab, unhighlights the other four, records its status in
     * statusType and requests that status code as a string.
     */
    fun refreshForPreparing(type:Int){
        unselectThis(ll_all,tv_all)
        selectThis(ll_preparing,tv_preparing)
        unselectThis(ll_ready,tv_ready)
        unselectThis(ll_dispatch,tv_dispatch)
        unselectThis(ll_delivered,tv_delivered)
        statusType=Cs.ACCEPTED_BY_OUTLET
        progress_n.visibility = View.VISIBLE
        getNewOrderList(v, Cs.ACCEPTED_BY_OUTLET.toString(), type)
    }

    fun refreshForReady(type :Int){
        unselectThis(ll_all,tv_all)
        unselectThis(ll_preparing,tv_preparing)
        selectThis(ll_ready,tv_ready)
        unselectThis(ll_dispatch,tv_dispatch)
        unselectThis(ll_delivered,tv_delivered)
        statusType=Cs.READY
        progress_n.visibility = View.VISIBLE
        getNewOrderList(v, Cs.READY.toString(), type)
    }

    fun refreshForDispatch(type: Int){
        unselectThis(ll_all,tv_all)
        unselectThis(ll_preparing,tv_preparing)
        unselectThis(ll_ready,tv_ready)
        selectThis(ll_dispatch,tv_dispatch)
        unselectThis(ll_delivered,tv_delivered)
        statusType=Cs.DISPATCHED
        progress_n.visibility = View.VISIBLE
        getNewOrderList(v, Cs.DISPATCHED.toString(), type)
    }

    /**
     * Unlike the other tabs, this one does not show progress_n before loading.
     */
    private fun refreshForDelivered(type: Int){
        unselectThis(ll_all,tv_all)
        unselectThis(ll_preparing,tv_preparing)
        unselectThis(ll_ready,tv_ready)
        unselectThis(ll_dispatch,tv_dispatch)
        selectThis(ll_delivered,tv_delivered)
        statusType=Cs.DELIVERED
        getNewOrderList(v, Cs.DELIVERED.toString(), type)
    }

    private fun selectThis(ll: LinearLayout, tv: TextView){
        ll.background = ContextCompat.getDrawable(this, R.drawable.border_red)
        tv.setTextColor(ContextCompat.getColor(this, R.color.clientThemeCol))
    }

    private fun unselectThis(ll: LinearLayout, tv: TextView){
        ll.background = ContextCompat.getDrawable(this, R.drawable.shapenotselected)
        tv.setTextColor(ContextCompat.getColor(this, R.color.landingTextColor))
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * The four status tabs set statusType inside their refresh methods, while All resets it here.
     * Logout runs only when the network check passes; otherwise a toast is shown.
     */
    override fun onClick(view: View) {
        when(view.id){
            R.id.ll_all->{
                statusType=0
                refreshView(0)
            }
            R.id.ll_preparing->{
                refreshForPreparing(0)
            }
            R.id.ll_ready->{
                refreshForReady(0)
            }
            R.id.ll_dispatch->{
                refreshForDispatch(0)
            }
            R.id.ll_delivered->{
                refreshForDelivered(0)
            }

            R.id.logoutTv->{
                if (Cm.isNetworkAvailable(this)) {
                    userLogoutApi()
                }
                else{
                    Cm.showLongToast(this, R.string.internetError)
                }
            }
        }
    }

    /**
     * Shows progress and calls the two-argument userLogoutApi on an IO coroutine. The call inside
     * the lambda matches that other overload by its arguments, not this method.
     */
    private fun userLogoutApi(){
        val services = RetrofitFactory.makeRetrofitService()
        progress_n.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            userLogoutApi(this@MainActivity, services)
        }
    }

    /**
     * Marks the screen visible and reloads the All list on every resume. On a launch without
     * extras, refreshView therefore runs twice: once in onCreate and again here.
     */
    override fun onResume() {
        super.onResume()
        Cs.isMainVisible=true
        refreshView(0)
    }

    /**
     * Handles one new-order payload from either the launch intent or the broadcast receiver. A
     * non-empty "jaDetail" is parsed as an array of order details and replaces orderData. It then
     * starts the alert unless Cs.isDemo is set and opens the detail dialog for the first entry; if
     * that dialog is already showing, the list is refreshed instead. An empty or missing
     * "jaDetail" closes both dialogs. Any exception, including a parse failure, is caught and only
     * logged.
     */
    private fun showWholeScreenDialogCode(intent: Intent) {
        if (intent.getExtras() != null) {
            try {
                val extras = intent.getExtras()
                val jaDetail = extras!!.getString("jaDetail")
                if (!Cm.enterEmptyIfNull(jaDetail).equals("")){

                    dialog.dismiss()
                    if (!Cs.isDemo) {
                        playSound()
                    }
                    Cm.sop("NEW_ORDER is jaDetail not null")

                    Cm.sop("NEW_ORDER jaDetail " + jaDetail)

                    val rvdata = Gson().fromJson(
                        jaDetail.toString(),
                        Array<NewOrder.Data.Detail>::class.java
                    )
                    // An empty array makes this index throw, which lands in the catch below, so
                    // orderData is not replaced.
                    Cm.sop("NEW_ORDER rvdata-"+rvdata[0])
                    if (rvdata != null) {
                        orderData = rvdata

                        Cm.sop( "NEW_ORDER is opening dialog")

                        if(orderData.size>0){
                            if (!orderDetailDialog.isShowing) {
                                detailDialog(
                                    this@MainActivity, orderData[0]
                                )
                            }
                            else {
                                refreshView(0)
                            }
                        }

                    }
                }
                else{
                    Cm.sop("val of child count is "+rv_orders.childCount)

                    if(this::orderDetailDialog.isInitialized) {
                        orderDetailDialog.dismiss()
                    }
                    if(this::dialog.isInitialized){
                        dialog.dismiss()
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Cs.isMainVisible=false
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered in onStart and removed in onStop, so broadcasts reach this
        // screen only between those calls.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver, IntentFilter(Cs.NEW_REQUEST_BROADCAST_ACTION))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver)
        // Stopping the screen also silences any alert still looping.
        stopSound()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopSound()
        // Resets the flag that changeOrderStatus sets to true; onCreate resets it as well.
        Cs.updateOrderStatusApiRunning = false
    }

    /**
     * Covers both sound paths. The Ringtone is stopped only if playSound ever created it, and the
     * player only if the fallback is active.
     */
    private fun stopSound(){
        if(this::r.isInitialized){
            r.stop()
        }
        if(player!=null){
            // A stopped MediaPlayer can't start again without prepare, so it is released and
            // playSound creates a fresh one.
            player!!.stop()
            player!!.release()
            player = null
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so showWholeScreenDialogCode can update
     * views directly. Only the new-request action is acted on.
     */
    val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.action == Cs.NEW_REQUEST_BROADCAST_ACTION) {
                    Cm.sop("NEW_REQUEST RECEIVED BROADCAST")
                    showWholeScreenDialogCode(intent)
                }
            }
        }
    }
}
