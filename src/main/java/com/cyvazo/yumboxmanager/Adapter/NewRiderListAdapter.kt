package com.cyvazo.yumboxmanager.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.R

import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows riders from riderListJa, one row per array element, and remembers one selected rider by
 * riderId. The JSONArray is read live, so a change to it needs a notify call before the list
 * matches.
 */
class NewRiderListAdapter(
    internal var ctx: Context,
    internal var riderListJa: JSONArray,
    internal var onclick: Onclick
) :
    RecyclerView.Adapter<NewRiderListAdapter.RvViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewRiderListAdapter.RvViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_rider, parent, false)
        return RvViewHolder(view)
    }

    /**
     * An empty string means no rider is selected. Rows whose riderId is empty or missing always get
     * the unselected tint.
     */
    var selectedRiderId = ""

    override fun onBindViewHolder(holder: NewRiderListAdapter.RvViewHolder, position: Int) {
        val rvdatasObj = riderListJa.getJSONObject(position)//here we are creating JsonObject in RvAdapter is for takingJsonObjectData Of Rv Adapter Item in basis of position
        holder.riderNameTv.text = Cm.getName(rvdatasObj)//here we are setData of rider name in Rv Item
        holder.statusTv.text = Cm.insertEmptyIfNull(rvdatasObj, "riderStatus")//here we are setData of rider status in Rv Item
        Cm.setColorOfTxtBasedOnRiderStatus(
            ctx,
            holder.statusTv,
            rvdatasObj
        ) //Here we are settingColor to txt based on status

        // A row with an empty or missing riderId can't be the selected one, so it is tinted as not
        // selected rather than keeping its recycled view's tint.
        if (Cm.insertEmptyIfNull(
                rvdatasObj,
                "riderId"
            ) != ""
        ) {
            if (Cm.insertEmptyIfNull(
                    rvdatasObj,
                    "riderId"
                ) == selectedRiderId
            )
                Cm.setColorToImage(
                    ctx,
                    holder.deliveryStatusIv,
                    R.color.clientThemeCol
                ) //this rider is the currently selected one
            else
                Cm.setColorToImage(
                    ctx,
                    holder.deliveryStatusIv,
                    R.color.dark_grey
                ) //this rider is not selected
        } else
            Cm.setColorToImage(ctx, holder.deliveryStatusIv, R.color.dark_grey) //a rider without an id can't be selected

        // The selection is stored before onEvent runs, so the callback already sees the new
        // selectedRiderId. The full rebind then repaints every row, so the old selection loses its
        // highlight.
        holder.main_layoutLl.setOnClickListener {
            selectedRiderId =
                Cm.insertEmptyIfNull(
                    rvdatasObj,
                    "riderId"
                )
            onclick.onEvent(rvdatasObj)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return riderListJa.length()//total number of riders in riderListJa
    }

    /**
     * Inner, so each holder keeps a reference to the adapter. The views are looked up once here
     * rather than on every bind.
     */
    inner class RvViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var riderNameTv: TextView = itemView.findViewById(R.id.riderNameTv)
        internal var statusTv: TextView = itemView.findViewById(R.id.statusTv)
        internal var deliveryStatusIv: ImageView = itemView.findViewById(R.id.deliveryStatusIv)
        internal var main_layoutLl: LinearLayout = itemView.findViewById(R.id.main_layoutLl)
    }

    interface Onclick {
        fun onEvent(jsonObject: JSONObject)
    }
}
