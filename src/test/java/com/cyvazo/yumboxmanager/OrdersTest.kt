/*
 * Tests the order list on MainActivity after sign-in: each row's bound fields and expanding
 * sections, the status tabs, the row button that moves an order to its next status, the rider
 * picker, and the call icon. Every action that reloads the list goes through reloads, which waits
 * for a new adapter and for Cs.getNewOrderRunning to clear, so rows are read only after the list
 * settles. Tests change the backend's seeded orders and riders in place to reach cases such as an
 * empty tab, a missing order or an expired token.
 */
package com.cyvazo.yumboxmanager

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyvazo.yumboxmanager.Adapter.OrderStatusAdapter
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OrdersTest : AppTestBase() {

    private fun MainActivity.orderRows() = rows(findViewById(R.id.rv_orders))

    /**
     * Finds a row by its shown order id; first throws when the order is not on the current tab.
     */
    private fun MainActivity.row(orderId: Int) =
        orderRows().first { (it.findViewById<TextView>(R.id.tv_order_id)).text == orderId.toString() }

    private fun MainActivity.tab(id: Int) = reloads(this) { findViewById<View>(id).performClick() }

    /**
     * A tab counts as selected when its label has the theme colour; an unselected tab uses
     * landingTextColor, as checked below.
     */
    private fun MainActivity.selected(tab: Int) =
        findViewById<TextView>(tab).currentTextColor == ContextCompat.getColor(app, R.color.clientThemeCol)

    @Test
    fun rowsShowEachOrdersDetailsAndExpand() {
        val main = signIn()
        // Order 102's row shows Preparing and offers Ready as its next step.
        val accepted = main.row(102)
        assertEquals("Vikram S Menon", accepted.text(R.id.customerNameTv))
        assertEquals("Preparing", accepted.text(R.id.tv_order_status))
        assertEquals("09:50", accepted.text(R.id.tv_time))
        assertEquals("Ready", accepted.text(R.id.tv_accept_btn))
        // A charge line the order lacks is hidden: restaurant charges here, taxes on order 104.
        assertEquals("INR 285.50", accepted.text(R.id.tv_total_price))
        assertEquals("INR 15.50", accepted.text(R.id.tv_taxes))
        assertEquals(View.GONE, accepted.findViewById<View>(R.id.restaurantChargesLl).visibility)
        assertEquals("INR 25.00", accepted.text(R.id.tv_delivery_charges))
        assertEquals("Card", accepted.text(R.id.paymentModeLabelTv))
        assertEquals("INR 285.50", accepted.text(R.id.amountToCollectTv))
        val item = rows(accepted.findViewById(R.id.rv_detail)).single()
        assertEquals("Veg Biryani", item.text(R.id.tv_name))
        assertEquals("Qty 1", item.text(R.id.tv_qty))
        assertEquals("INR 220.00", item.text(R.id.tv_price))
        assertEquals("Raita @ INR 25.00", item.text(R.id.tv_addons))

        val dispatched = main.row(105)
        assertEquals("Dispatched", dispatched.text(R.id.tv_order_status))
        assertEquals(View.GONE, dispatched.findViewById<View>(R.id.tv_accept_btn).visibility)
        assertEquals("Ravi K Shah", dispatched.text(R.id.riderNameTv))
        assertEquals(View.VISIBLE, dispatched.findViewById<View>(R.id.riderLl).visibility)
        assertEquals(View.GONE, main.row(104).findViewById<View>(R.id.taxesLl).visibility)
        assertEquals(View.GONE, main.row(104).findViewById<View>(R.id.riderLl).visibility)
        assertEquals("Wallet", main.row(104).text(R.id.paymentModeLabelTv))
        assertEquals("Delivered", main.row(106).text(R.id.tv_order_status))

        val detail = dispatched.findViewById<View>(R.id.ll_order_detail)
        // The test does not fix the detail's starting visibility, so the click is checked as a
        // toggle.
        val before = detail.visibility
        dispatched.findViewById<View>(R.id.ll_order_item).performClick()
        assertEquals(if (before == View.VISIBLE) View.GONE else View.VISIBLE, detail.visibility)
        val misc = dispatched.findViewById<View>(R.id.miscDetailsLl)
        dispatched.findViewById<View>(R.id.payableAmtLl).performClick()
        assertEquals(View.VISIBLE, misc.visibility)
        assertEquals(180f, dispatched.findViewById<View>(R.id.arrowIv).rotation)
        dispatched.findViewById<View>(R.id.payableAmtLl).performClick()
        assertEquals(View.GONE, misc.visibility)
    }

    @Test
    fun tabsListTheirStatusAndAnEmptyTabShowsTheNoOrdersLabel() {
        val main = signIn()
        main.tab(R.id.ll_ready)
        // The Ready tab lists 103 and 104, each offering Dispatch now; sorting makes the check
        // independent of row order.
        assertEquals(listOf("103", "104"), main.orderRows().map { it.text(R.id.tv_order_id) }.sorted())
        assertTrue(main.orderRows().all { it.text(R.id.tv_accept_btn) == "Dispatch now" })
        assertTrue(main.selected(R.id.tv_ready))
        assertEquals(ContextCompat.getColor(app, R.color.landingTextColor), main.findViewById<TextView>(R.id.tv_all).currentTextColor)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_no_order).visibility)

        // With 106 removed, the Delivered tab is empty: the no-orders label shows, and both the
        // All label's count and the adapter read 0.
        backend.orders.remove(seeded(106))
        main.tab(R.id.ll_delivered)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_no_order).visibility)
        assertEquals("All - 0", main.findViewById<TextView>(R.id.tv_all).text.toString())
        assertEquals(0, main.findViewById<RecyclerView>(R.id.rv_orders).adapter!!.itemCount)

        // A load that fails on the network must still end, with the progress bar hidden and
        // Cs.getNewOrderRunning cleared.
        unreachable()
        main.findViewById<View>(R.id.ll_ready).performClick()
        waitFor("the failed load to end") { main.findViewById<View>(R.id.progress_n).visibility == View.GONE && !Cs.getNewOrderRunning }
    }

    @Test
    fun rowButtonMovesAnOrderOnAndShowsItsNewTab() {
        val main = signIn()
        // The button moves 102 to 2003 and switches to the Ready tab, which now also lists 102.
        reloads(main) { main.row(102).findViewById<View>(R.id.tv_accept_btn).performClick() }
        assertEquals(2003, status(102))
        assertTrue(main.selected(R.id.tv_ready))
        assertEquals(listOf("102", "103", "104"), main.orderRows().map { it.text(R.id.tv_order_id) }.sorted())

        // Order 104 goes straight to 2004 and the Dispatch tab, and no rider picker is ever
        // created.
        reloads(main) { main.row(104).findViewById<View>(R.id.tv_accept_btn).performClick() }
        assertEquals(2004, status(104))
        assertTrue(main.selected(R.id.tv_dispatch))
        assertEquals(listOf("104", "105"), main.orderRows().map { it.text(R.id.tv_order_id) }.sorted())
        assertNull(main.selectRiderDialog)
        // A dispatched order's button is hidden; it moves nothing on, not even to status 0.
        main.row(105).findViewById<View>(R.id.tv_accept_btn).performClick()
        assertFalse(Cs.updateOrderStatusApiRunning)

        main.tab(R.id.ll_ready)
        // With 102 gone at the backend, its still-shown button receives the server's message as a
        // toast.
        backend.orders.remove(seeded(102))
        assertEquals("Order not found", toastAfter { main.row(102).findViewById<View>(R.id.tv_accept_btn).performClick() })

        unreachable()
        main.row(102).findViewById<View>(R.id.tv_accept_btn).performClick()
        waitFor("the failed change to end") { !Cs.updateOrderStatusApiRunning }
    }

    @Test
    fun orderThatNeedsARiderIsDispatchedWithThePickedRider() {
        val main = signIn()
        main.tab(R.id.ll_ready)
        // Order 103 stays at 2003 while the picker is open; the backend changes it only after a
        // rider is chosen.
        main.row(103).findViewById<View>(R.id.tv_accept_btn).performClick()
        waitFor("the rider picker") { main.selectRiderDialog?.isShowing == true }
        val picker: Dialog = main.selectRiderDialog!!
        val riders = rows(picker.findViewById(R.id.rv_order_detail))
        assertEquals(listOf("Meera Iyer", "Ravi K Shah"), riders.map { it.text(R.id.riderNameTv) }.sorted())
        assertEquals("Online", riders[0].text(R.id.statusTv))
        assertEquals(ContextCompat.getColor(app, R.color.green), riders[0].findViewById<TextView>(R.id.statusTv).currentTextColor)
        assertEquals(2003, status(103))

        // Accept with no rider picked only shows the selectRideLabel toast.
        assertEquals(app.getString(R.string.selectRideLabel), toastAfter { picker.findViewById<View>(R.id.tv_accept).performClick() })
        riders.first { it.text(R.id.riderNameTv) == "Ravi K Shah" }.performClick()
        // The picked rider's id, 31, is sent with the dispatch, and the picker closes afterwards.
        reloads(main) { picker.findViewById<View>(R.id.tv_accept).performClick() }
        assertEquals(2004, status(103))
        assertEquals("31", backend.order(103).get("riderId").asString)
        assertFalse(picker.isShowing)

        // With every rider's status set to 19001 and 104 marked as needing a rider, its button
        // goes through the rider list, which ends in the noRidersFound toast.
        backend.riders.forEach { it.asJsonObject.addProperty("status", "19001") }
        seeded(104).addProperty("isRiderMandatory", 1)
        main.tab(R.id.ll_ready)
        assertEquals(app.getString(R.string.noRidersFound), toastAfter { main.row(104).findViewById<View>(R.id.tv_accept_btn).performClick() })

        // The backend rejects this token, so the rider call answers with Session expired.
        App.prefs!!.managerToken = "ended"
        assertEquals("Session expired", toastAfter { main.row(104).findViewById<View>(R.id.tv_accept_btn).performClick() })
        unreachable()
        main.row(104).findViewById<View>(R.id.tv_accept_btn).performClick()
        waitFor("the failed rider list to end") { main.findViewById<View>(R.id.progress_n).visibility == View.GONE }
    }

    @Test
    fun callIconDialsTheRiderOrAsksForThePermission() {
        val main = signIn()
        val call = main.row(105).findViewById<View>(R.id.callRiderIv)
        call.performClick()
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        call.performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:+919000000031", dial.data.toString())

        seeded(105).addProperty("riderPhone", "")
        main.tab(R.id.ll_dispatch)
        // An empty riderPhone makes the icon show the phoneNumberNotAvailable toast instead of
        // calling.
        assertEquals(app.getString(R.string.phoneNumberNotAvailable), toastAfter { main.row(105).findViewById<View>(R.id.callRiderIv).performClick() })

        // The row that showed a rider without a phone, bound again to one with a phone, offers the call.
        seeded(106).apply { addProperty("riderId", "32"); addProperty("riderPhone", "9000000032") }
        main.tab(R.id.ll_all)
        val list = main.findViewById<RecyclerView>(R.id.rv_orders)
        // bindViewHolder reuses 105's holder for 106's position, as recycling would, so a
        // visibility left over from the earlier bind would show here.
        val holder = list.getChildViewHolder(main.row(105)) as OrderStatusAdapter.RvViewHolder
        (list.adapter as OrderStatusAdapter).bindViewHolder(holder, list.getChildViewHolder(main.row(106)).adapterPosition)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.callRiderIv).visibility)
    }
}
