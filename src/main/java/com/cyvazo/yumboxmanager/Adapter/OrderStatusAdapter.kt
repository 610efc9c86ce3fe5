/*
 * Binds an array of order details to rows in a RecyclerView, each row showing the order id,
 * customer, charges, status, rider, payment and a nested list of item lines built by a
 * NewOrderItemAdapter. onBindViewHolder fills the row from its data and hands the rider and
 * payment parts to setRiderView and setPaymentTypeView. The status code of the first orderStatus
 * entry picks the action button label, and for new orders it wires the outlet and company delivery
 * toggles, which record a choice in deliveryTypeStatusTemp keyed by order id. Tapping the button
 * reads the row's data again at tap time and passes it, with that choice and selectedRiderId, to
 * the Onclick callback.
 */
package com.cyvazo.yumboxmanager.Adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cm.Companion.callButtonFunc
import com.cyvazo.yumboxmanager.Common.Cm.Companion.enterEmptyIfNull
import com.cyvazo.yumboxmanager.Common.Cm.Companion.getDoubleFromString
import com.cyvazo.yumboxmanager.Common.Cm.Companion.getName
import com.cyvazo.yumboxmanager.Common.Cm.Companion.getOrderStatusFromCode
import com.cyvazo.yumboxmanager.Common.Cm.Companion.getPaymentNameFromCode
import com.cyvazo.yumboxmanager.Common.Cm.Companion.getTwoDigitDecimal
import com.cyvazo.yumboxmanager.Common.Cm.Companion.setColorToImage
import com.cyvazo.yumboxmanager.Common.Cm.Companion.setImageAndView
import com.cyvazo.yumboxmanager.Common.Cm.Companion.setValueOrHideView
import com.cyvazo.yumboxmanager.Common.Cm.Companion.showLongToast
import com.cyvazo.yumboxmanager.Common.Cm.Companion.sop
import com.cyvazo.yumboxmanager.Common.Cm.Companion.stringToDoubleConverter
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.Common.Cs.COMPANY_TYPE_DELIVERY
import com.cyvazo.yumboxmanager.Common.Cs.OUTLET_TYPE_DELIVERY
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * rvdata is indexed both at bind time and inside click listeners by the holder's current adapter
 * position, so the array must stay in step with what the RecyclerView has been told about its
 * items.
 */
class OrderStatusAdapter (internal var ctx: Context,
                          internal var rvdata: Array<NewOrder.Data.Detail>,
                          internal var selectedRiderId: String,
                          internal var onclick: Onclick) :
    RecyclerView.Adapter<OrderStatusAdapter.RvViewHolder>() {
    internal var index: Int = 0

    /**
     * Reassigned on every bind, so it only ever refers to the item adapter of the row bound most
     * recently.
     */
    internal lateinit var newOrderItemAdapter: NewOrderItemAdapter
    /**
     * Also overwritten on each bind with the item lines of the row being bound.
     */
    private lateinit var orderItemData: Array<NewOrder.Data.Detail.ItemDetail>
    // The delivery type picked on each new order, by order id.
    val deliveryTypeStatusTemp = HashMap<Int, String>()

    /**
     * The row is inflated with attachToRoot false, so the RecyclerView itself adds it to the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        return RvViewHolder(view)
    }


    /**
     * Holders are reused, so every bind sets the visibility of the charge rows, the action button
     * and the delivery chooser again instead of relying on their earlier state.
     */
    override fun onBindViewHolder(holder: RvViewHolder, position: Int) {

        val rvData = rvdata[position]
        holder.tvOrderId.setText(rvData.orderId.toString())
        setValueOrHideView(holder.customerNameTv, Cm.getCustomerName(rvData))

        // Only the last row is forced open; the others start closed, so a recycled holder doesn't
        // keep the detail visibility it had before.
        if(position == (rvdata.size-1)){
            holder.llOrderDetail.visibility = View.VISIBLE
        } else {
            holder.llOrderDetail.visibility = View.GONE
        }
        // The taxes shown are the service charge plus every taxAmount in orderTaxDetails; for
        // example, a service charge that converts to 10.0 and tax amounts of 2.5 and 1.5 give
        // 14.0. When orderTaxDetails is null only the service charge counts.
        var taxesAmount = stringToDoubleConverter(rvData.orderServiceChargesAmount)
        if (rvData.orderTaxDetails != null) {
            for (j in 0..rvData.orderTaxDetails!!.size - 1) {
                taxesAmount = taxesAmount + rvData.orderTaxDetails!!.get(j).taxAmount
            }
        }

        // The sum is turned back into a string before the test, so a total of zero or below hides
        // the taxes row.
        if (getDoubleFromString(taxesAmount.toString()) > 0.0) {
            holder.tv_taxes.setText(rvData.orderCurrency + " " + getTwoDigitDecimal(taxesAmount.toString()))
            holder.taxesLl.visibility = View.VISIBLE
        } else {
            holder.taxesLl.visibility = View.GONE
        }

        // Restaurant and delivery charges follow the same rule: their row is shown with the
        // currency and two-decimal value only when the value is above zero, and hidden otherwise.
        if (getDoubleFromString(rvData.restaurantCharge) > 0.0) {
            holder.tv_restro_charges.setText(rvData.orderCurrency + " " + getTwoDigitDecimal(rvData.restaurantCharge))
            holder.restaurantChargesLl.visibility = View.VISIBLE
        } else {
            holder.restaurantChargesLl.visibility = View.GONE
        }

        if (getDoubleFromString(rvData.orderDeliveryCharges) > 0.0) {
            holder.tv_delivery_charges.setText(rvData.orderCurrency + " " + getTwoDigitDecimal(rvData.orderDeliveryCharges))
            holder.deliveryChargesLl.visibility = View.VISIBLE
        } else {
            holder.deliveryChargesLl.visibility = View.GONE
        }

        // Hidden first; only the NEW_ORDER, ACCEPTED_BY_OUTLET and READY branches below show it
        // again with a label.
        holder.tvAcceptBtn.visibility = View.GONE

        // Needs at least one entry in orderStatus, and index 0 is taken as the current status. The
        // name mapped from the status code is preferred; when it maps to an empty string the
        // server's orderStatusName is shown instead.
        if (!getOrderStatusFromCode(ctx, rvData.orderStatus[0].orderStatusCode).equals("")) {
            holder.tvOrderStatus.text =
                getOrderStatusFromCode(ctx, rvData.orderStatus[0].orderStatusCode)
        } else {
            holder.tvOrderStatus.text = rvData.orderStatus[0].orderStatusName
        }

        holder.chooseDeliveryBoyLl.visibility = View.GONE


        // Rider and payment views are filled before the status switch because neither depends on
        // the status.
        setRiderView(holder, rvData)
        setPaymentTypeView(holder, rvData)

        // Button label by status: a new order gets accept, one accepted by the outlet gets ready,
        // and a ready order gets dispatch now. Dispatched and delivered orders have no button.
        when (rvData.orderStatus[0].orderStatusCode) {
            Cs.NEW_ORDER -> {

                holder.tvAcceptBtn.visibility = View.VISIBLE
                holder.tvAcceptBtn.text = Cm.getStrFromRes(ctx, R.string.accept)
                holder.chooseDeliveryBoyLl.visibility = View.GONE

                // The layout and its icon both record the same choice, so a tap on either one
                // stores outlet delivery for this order id. These delivery listeners are set only
                // in this branch.
                holder.outletDeliveryLl.setOnClickListener {
                    outletDeliveryFunc(holder.outletDeliveryIv, holder.companyDeliveryIv, rvData.orderId)
                }
                holder.outletDeliveryIv.setOnClickListener {
                    outletDeliveryFunc(holder.outletDeliveryIv, holder.companyDeliveryIv, rvData.orderId)
                }

                // Same pairing for company delivery: the layout and the icon both store the
                // company choice for this order id.
                holder.companyDeliveryLl.setOnClickListener {
                    companyDeliveryFunc(holder.outletDeliveryIv, holder.companyDeliveryIv, rvData.orderId)
                }

                holder.companyDeliveryIv.setOnClickListener {
                    companyDeliveryFunc(holder.outletDeliveryIv, holder.companyDeliveryIv, rvData.orderId)
                }

            }

            Cs.ACCEPTED_BY_OUTLET -> {
                sop("val of orderId " + rvData.orderId + " delivery type selected is " + rvData.riderType)
                holder.tvAcceptBtn.visibility = View.VISIBLE
                holder.tvAcceptBtn.text = Cm.getStrFromRes(ctx, R.string.readyTxt)
                holder.chooseDeliveryBoyLl.visibility = View.GONE
            }

            Cs.READY -> {
                holder.tvAcceptBtn.visibility = View.VISIBLE
                holder.tvAcceptBtn.text = Cm.getStrFromRes(ctx, R.string.dispatchNowStr)
                holder.chooseDeliveryBoyLl.visibility = View.GONE
            }

            Cs.DISPATCHED -> {
                holder.tvAcceptBtn.visibility = View.GONE
                holder.chooseDeliveryBoyLl.visibility = View.GONE
            }

            Cs.DELIVERED -> {
                holder.tvAcceptBtn.visibility = View.GONE
                holder.chooseDeliveryBoyLl.visibility = View.GONE
            }

            else -> {
                println("Number too high")
                holder.chooseDeliveryBoyLl.visibility = View.GONE
            }
        }



        // The order is looked up by the holder's position at tap time rather than by the rvData
        // captured at bind time. The delivery type passed is the one stored for that order id, or
        // "" when none was picked.
        holder.tvAcceptBtn.setOnClickListener {
            val pos = holder.adapterPosition
            // No position while the row is being removed or animated out.
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = rvdata[pos]

            onclick.onEvent(
                data,
                position,
                deliveryTypeStatusTemp[data.orderId] ?: "",
                selectedRiderId
            )
        }



        // Tapping the row header opens or closes the item detail section.
        holder.llOrderItem.setOnClickListener {
            if (holder.llOrderDetail.visibility == View.VISIBLE)
                holder.llOrderDetail.visibility = View.GONE
            else
                holder.llOrderDetail.visibility = View.VISIBLE
        }

        // Each bind gives the nested list a new vertical LinearLayoutManager and a new
        // NewOrderItemAdapter over this order's items, priced in its currency.
        holder.rvDetail.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)

        orderItemData = rvData.itemDetails.toTypedArray()

        newOrderItemAdapter =
            NewOrderItemAdapter(
                ctx,
                orderItemData,
                enterEmptyIfNull(rvData.orderCurrency)
            )
        holder.rvDetail.adapter = newOrderItemAdapter
        println("ppppp")

        holder.tvTotal.text = enterEmptyIfNull(rvData.orderCurrency) + " " +
                getTwoDigitDecimal(rvData.orderPayableAmount.toDouble())

        // Order time is parsed as UTC and shown in the device's time zone
        fun String.toDate(
            dateFormat: String = "yyyy-MM-dd HH:mm:ss",
            timeZone: TimeZone = TimeZone.getTimeZone("UTC")
        ): Date {
            // The parser uses the device locale and the given zone, which is UTC by default.
            // SimpleDateFormat.parse throws ParseException when orderTime does not match the
            // pattern.
            val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
            parser.setTimeZone(timeZone)
            return parser.parse(this)
        }

        fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
            // Formats in the device's default time zone unless another zone is passed.
            val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
            formatter.timeZone = timeZone
            return formatter.format(this)
        }

        // Only hours and minutes are shown, on a 24-hour clock.
        holder.tvTime.text = rvData.orderTime.toDate().formatTo("HH:mm")

    }

    /**
     * Uses only the first entry of paymentDetails. The label prefers the name mapped from the
     * payment code and falls back to paymentTypeName when that name is blank after trimming.
     */
    private fun setPaymentTypeView(holder: RvViewHolder, rvData: NewOrder.Data.Detail) {

        if (!enterEmptyIfNull(getPaymentNameFromCode(ctx, rvData.paymentDetails[0].paymentType)).trim().equals("")
        ) {
            setValueOrHideView(
                holder.paymentModeLabelTv,
                getPaymentNameFromCode(ctx, rvData.paymentDetails[0].paymentType)
            )
        } else {
            setValueOrHideView(
                holder.paymentModeLabelTv,
                rvData.paymentDetails[0].paymentTypeName
            )
        }
        // The amount is set twice: first as the bare two-decimal figure through
        // setValueOrHideView, then overwritten with the currency prefix when that figure is not
        // empty.
        setValueOrHideView(
            holder.amountToCollectTv,
            getTwoDigitDecimal(rvData.paymentDetails[0].paidAmount)
        )

        if (!enterEmptyIfNull(getTwoDigitDecimal(rvData.paymentDetails[0].paidAmount)).equals("")) {
            holder.amountToCollectTv.text =
                rvData.orderCurrency + " " + getTwoDigitDecimal(rvData.paymentDetails[0].paidAmount)
        }

        // Tapping the payable amount opens or closes the misc details and turns the arrow: 180
        // degrees when open, 0 when closed.
        holder.payableAmtLl.setOnClickListener {
            if (holder.miscDetailsLl.visibility == View.VISIBLE) {
                holder.miscDetailsLl.visibility = View.GONE
                holder.arrowIv.rotation = 0F
            } else {
                holder.miscDetailsLl.visibility = View.VISIBLE
                holder.arrowIv.rotation = 180F
            }
        }

    }

    /**
     * The rider section is shown only when riderId's numeric value is above zero. The visibility
     * checks leave the view alone when it already has the wanted state.
     */
    private fun setRiderView(holder: RvViewHolder, rvdatas: NewOrder.Data.Detail) {

        setValueOrHideView(
            holder.riderNameTv,
            getName(rvdatas.riderFirstName, rvdatas.riderMiddleName, rvdatas.riderLastName)
        )

        if (getDoubleFromString(rvdatas.riderId) > 0) {

            if (holder.riderLl.visibility != View.VISIBLE) {
                holder.riderLl.visibility = View.VISIBLE
            }
            setImageAndView(ctx, holder.riderIv, rvdatas.riderImg)
            // The call icon is hidden when no phone number is present and shown otherwise, so a
            // recycled holder doesn't keep the earlier row's state.
            if (enterEmptyIfNull(rvdatas.riderPhone).equals(""))
                holder.callRiderIv.visibility = View.GONE
            else
                holder.callRiderIv.visibility = View.VISIBLE
        } else {
            if (holder.riderLl.visibility != View.GONE) {
                holder.riderLl.visibility = View.GONE
            }
        }

        // The phone is read again at tap time from the row at the holder's current position. The
        // dialled number is the dialing code followed by the phone, so "+44" and "7000" give
        // "+447000". ctx must be an Activity for the cast to succeed.
        holder.callRiderIv.setOnClickListener {

            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val rvData = rvdata[pos]

            if (!enterEmptyIfNull(rvData.riderPhone).equals("")) {
                callButtonFunc(
                    ctx as Activity,
                    enterEmptyIfNull(rvData.riderDialingCode) +
                            enterEmptyIfNull(rvData.riderPhone)
                )
            } else {
                showLongToast(ctx, Cm.getStrFromRes(ctx, R.string.phoneNumberNotAvailable))
            }
        }

    }


    override fun getItemCount(): Int {
        return rvdata.size
    }

    /**
     * Every view is looked up once when the holder is created, and each later bind reuses these
     * references.
     */
    inner class RvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvOrderId: TextView = itemView.findViewById(R.id.tv_order_id)
        internal var tvAcceptBtn: TextView = itemView.findViewById(R.id.tv_accept_btn)


        internal var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        internal var tvOrderStatus: TextView = itemView.findViewById(R.id.tv_order_status)
        internal var llOrderItem: LinearLayout = itemView.findViewById(R.id.ll_order_item)
        internal var llOrderDetail: LinearLayout = itemView.findViewById(R.id.ll_order_detail)
        internal var rvDetail: RecyclerView = itemView.findViewById(R.id.rv_detail)
        internal var tvTotal: TextView = itemView.findViewById(R.id.tv_total_price)
        internal var tv_taxes: TextView = itemView.findViewById(R.id.tv_taxes)
        internal var tv_restro_charges: TextView = itemView.findViewById(R.id.tv_restro_charges)
        internal var restaurantChargesLl: LinearLayout = itemView.findViewById(R.id.restaurantChargesLl)
        internal var deliveryChargesLl: LinearLayout = itemView.findViewById(R.id.deliveryChargesLl)
        internal var tv_delivery_charges: TextView = itemView.findViewById(R.id.tv_delivery_charges)

        internal var chooseDeliveryBoyLl: LinearLayout = itemView.findViewById(R.id.chooseDeliveryBoyLl)
        internal var outletDeliveryLl: LinearLayout = itemView.findViewById(R.id.outletDeliveryLl)
        internal var companyDeliveryLl: LinearLayout = itemView.findViewById(R.id.companyDeliveryLl)
        internal var payableAmtLl: LinearLayout = itemView.findViewById(R.id.payableAmtLl)
        internal var miscDetailsLl: LinearLayout = itemView.findViewById(R.id.miscDetailsLl)
        internal var outletDeliveryIv: ImageView = itemView.findViewById(R.id.outletDeliveryIv)
        internal var companyDeliveryIv: ImageView = itemView.findViewById(R.id.companyDeliveryIv)
        internal var customerNameTv: TextView = itemView.findViewById(R.id.customerNameTv)
        internal var riderLl: LinearLayout = itemView.findViewById(R.id.riderLl)
        internal var riderIv: ImageView = itemView.findViewById(R.id.riderIv)
        internal var riderNameTv: TextView = itemView.findViewById(R.id.riderNameTv)
        internal var riderPhoneTv: TextView = itemView.findViewById(R.id.riderPhoneTv)
        internal var callRiderIv: ImageView = itemView.findViewById(R.id.callRiderIv)
        internal var arrowIv: ImageView = itemView.findViewById(R.id.arrowIv)
        internal var paymentModeLabelTv: TextView = itemView.findViewById(R.id.paymentModeLabelTv)
        internal var amountToCollectTv: TextView = itemView.findViewById(R.id.amountToCollectTv)
        internal var taxesLl: LinearLayout = itemView.findViewById(R.id.taxesLl)
    }

    /**
     * Only the two icons passed in change colour: company gets the theme colour and outlet turns
     * grey. The choice for the order id is then stored.
     */
    private fun companyDeliveryFunc(outletDeliveryIv: ImageView, companyDeliveryIv: ImageView, orderId: Int) {
        setColorToImage(ctx, outletDeliveryIv, R.color.dark_grey)
        setColorToImage(ctx, companyDeliveryIv, R.color.clientThemeCol)

        // Kept per order, so a choice made on one new order is sent only when that order is
        // accepted.
        deliveryTypeStatusTemp[orderId] = COMPANY_TYPE_DELIVERY
    }

    /**
     * Mirror of companyDeliveryFunc: outlet is highlighted, company is greyed, and
     * OUTLET_TYPE_DELIVERY is stored under the order id, replacing any earlier choice.
     */
    private fun outletDeliveryFunc(outletDeliveryIv: ImageView, companyDeliveryIv: ImageView, orderId: Int) {
        setColorToImage(ctx, outletDeliveryIv, R.color.clientThemeCol)
        setColorToImage(ctx, companyDeliveryIv, R.color.dark_grey)

        deliveryTypeStatusTemp[orderId] = OUTLET_TYPE_DELIVERY
    }

    /**
     * Called when the action button is tapped. It receives the order, its bind position, the
     * delivery type picked on that order ("" if none) and the rider id given to the adapter.
     */
    interface Onclick {

        /**
         * pos is the position the row had when it was bound, not the one it has when tapped.
         */
        fun onEvent(
            rvData: NewOrder.Data.Detail,
            pos: Int,
            deliveryTypeStatusTemp: String,
            selectedRiderId: String
        )

    }


    /**
     * A nullable callback held on the class and shared by all instances. It is separate from the
     * constructor's onclick, which is the one the action button calls.
     */
    companion object {
        var onclick: Onclick? = null
    }
}
