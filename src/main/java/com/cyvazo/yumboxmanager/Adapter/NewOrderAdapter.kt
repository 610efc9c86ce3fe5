/*
 * Shows each order detail from rvdata as one row with a labelled order id, a labelled item count,
 * the currency and the payable amount, and the order time as HH:mm. onCreateViewHolder inflates
 * item_new_order, and RvViewHolder looks up the row's views once. onBindViewHolder fills those
 * views for each position. It also wires a tap on the row layout to the constructor's onclick,
 * passing the bound detail and its position.
 */
package com.cyvazo.yumboxmanager.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Model.NewOrder
import com.cyvazo.yumboxmanager.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class NewOrderAdapter(internal  var ctx: Context, internal var rvdata: Array<NewOrder.Data.Detail>,internal var onclick:Onclick) : RecyclerView.Adapter<NewOrderAdapter.RvViewHolder>(){
    companion object{
        var onclick : Onclick?=null
    }
    internal var index:Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewOrderAdapter.RvViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_new_order, parent, false)
        return RvViewHolder(v)
    }

    override fun onBindViewHolder(holder: RvViewHolder, position: Int) {
        val rvData = rvdata[position]
        println(rvData.orderId.toString())

            holder.tvOrderId.text = Cm.getStrFromRes(ctx,R.string.orderIdLabel)+ rvData.orderId.toString()

            // The count is the number of itemDetails entries, not the sum of their quantities, so
            // two lines of quantity 3 each show 2.
            holder.tvNumberOfItem.text = Cm.getStrFromRes(ctx,R.string.numberOfItemLabel)+rvData.itemDetails.size

            holder.tvAmount.text = rvData.orderCurrency+" "+ Cm.getTwoDigitDecimal(rvData.orderPayableAmount)
        // The listener is set again on every bind, so a recycled row reports the detail and
        // position it currently shows, not one from an earlier bind.
        holder.llNewOrderItem.setOnClickListener{
            onclick.onEvent(rvData,position)
        }
        // Parses with the default pattern yyyy-MM-dd HH:mm:ss read as UTC. SimpleDateFormat.parse
        // throws ParseException when orderTime doesn't match, and that error leaves
        // onBindViewHolder.
        fun String.toDate(dateFormat: String = "yyyy-MM-dd HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
            val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
            parser.timeZone = timeZone
            return parser.parse(this)
        }

        // With the default device zone, a stored time of 18:30:00 on a device at UTC+05:30 is
        // shown as 00:00.
        fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
            val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
            formatter.timeZone = timeZone
            return formatter.format(this)
        }
        // Order time arrives in UTC; show it in the device's time zone
        holder.tvTime.text = rvData.orderTime.toDate().formatTo("HH:mm")

    }


    /**
     * One row per array element, so an empty array shows no rows.
     */
    override fun getItemCount(): Int {
        return rvdata.size
    }
    inner class  RvViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        internal var tvOrderId:TextView
        internal var tvAmount: TextView
        internal var tvTime:TextView
        internal var llNewOrderItem:LinearLayout
        internal var tvNumberOfItem:TextView
        init{
            tvOrderId = itemView.findViewById(R.id.tv_order_id)
            tvAmount = itemView.findViewById(R.id.tv_amount)
            tvTime = itemView.findViewById(R.id.tv_time)
            llNewOrderItem = itemView.findViewById(R.id.ll_new_order_item)
            tvNumberOfItem =  itemView.findViewById(R.id.tv_num_item)
        }

    }
    /**
     * Receives the tapped order detail and the adapter position it was bound at.
     */
    interface Onclick{
        fun onEvent(rvData: NewOrder.Data.Detail,pos:Int)
    }
}
