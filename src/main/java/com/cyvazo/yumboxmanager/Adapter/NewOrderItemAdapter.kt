/*
 * Lists the item lines of one order, showing each line's name, labelled quantity, line price and,
 * when present, its add-ons. The currency passed to the constructor prefixes every price shown.
 * RvViewHolder caches the row's views, and onBindViewHolder fills them for each position and hides
 * the add-ons area when there are none.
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

class NewOrderItemAdapter(internal  var ctx: Context, internal var rvdata: Array<NewOrder.Data.Detail.ItemDetail>,val currency:String) : RecyclerView.Adapter<NewOrderItemAdapter.RvViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewOrderItemAdapter.RvViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_data, parent, false)
        return RvViewHolder(
            v
        )
    }

    override fun onBindViewHolder(holder: RvViewHolder, position: Int) {
        val rvData = rvdata[position]

        holder.tvItemName.text = rvData.itemProductName

        holder.tvItemQty.text = Cm.getStrFromRes(ctx,R.string.qtyTxt)+" "+rvData.itemProductQty

        // The line price is base price times quantity, so base "2.50" with quantity "3" passes 7.5
        // to Cm.getTwoDigitDecimal. Non-numeric text in either field throws NumberFormatException.
        holder.tvItemPrice.text = currency+" "+Cm.getTwoDigitDecimal(rvData.itemBasePrice.toDouble()*rvData.itemProductQty.toInt())
        // Built fresh on each bind, so text from a recycled row never leaks into this one.
        var addons = ""
        // Only the exact string "1" enables add-ons. Any other value leaves addons empty, so the
        // add-ons area is hidden.
        if(rvData.itemIsCustomizationAllowed=="1") {
            for (j in 0 until rvData.itemCustomization.size) {
                // Each customization adds "name @ currency price,", so Cheese at 1 and Sauce at
                // 0.5 in USD become "Cheese @ USD 1…,Sauce @ USD 0.5…," before trimming.
                addons += rvData.itemCustomization[j].customizationName + " @ " +currency+" "+
                        Cm.getTwoDigitDecimal( rvData.itemCustomization[j].price)+ ","
            }
            // drop the trailing comma
            if(addons!="")
                holder.tvAddons.text = addons.dropLast(1)
        }

        // Visibility is set in both branches because rows are recycled. A row that showed add-ons
        // earlier must be hidden again when this item has none.
        if (addons == "") {
            holder.llAddons.visibility = View.GONE
        } else {
            holder.llAddons.visibility = View.VISIBLE
        }
    }



    override fun getItemCount(): Int {
        return rvdata.size
    }
    inner class  RvViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        internal var tvItemName:TextView
        internal var tvItemQty:TextView
        internal var tvItemPrice:TextView
        internal var tvAddons:TextView
        internal var llAddons:LinearLayout
        init{
            tvItemName = itemView.findViewById(R.id.tv_name)
            tvItemQty = itemView.findViewById(R.id.tv_qty)
            tvItemPrice = itemView.findViewById(R.id.tv_price)
            tvAddons = itemView.findViewById(R.id.tv_addons)
            llAddons = itemView.findViewById(R.id.ll_addons)
        }

    }
}
