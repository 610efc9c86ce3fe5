/*
 * Tests the path of a new order from NewOrderService to the manager. The service runs in the
 * foreground and polls the orders call. It shows an arriving order in MainActivity's detail dialog
 * while that screen is visible, and otherwise starts MainActivity with the order as JSON in the
 * jaDetail extra. Other tests open MainActivity with that extra directly, then press the dialog's
 * accept and cancel buttons and check the status the backend then holds.
 */
package com.cyvazo.yumboxmanager

import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.cyvazo.yumboxmanager.activity.MainActivity
import com.cyvazo.yumboxmanager.commonFiles.ServiceRestartReceiver
import com.cyvazo.yumboxmanager.service.NewOrderService
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NewOrderTest : AppTestBase() {

    private fun MainActivity.dialogText(id: Int) = orderDetailDialog.findViewById<TextView>(id).text.toString()

    /** MainActivity opened for a new order, as the service opens it from the background. */
    private fun mainWithNewOrder(): MainActivity {
        signIn()
        // Order 101 goes into a one-element array under jaDetail, the key the service's own intent
        // is checked for below.
        val intent = Intent(app, MainActivity::class.java).putExtra("jaDetail", JsonArray().apply { add(backend.order(101)) }.toString())
        return open(MainActivity::class.java, intent)
    }

    @Test
    fun serviceShowsNewOrdersOnTheVisibleScreenAndOpensItOtherwise() {
        val main = signIn()
        // startCommand(0, 1) runs onStartCommand with start id 1; the service must then post a
        // foreground notification and begin polling.
        val service = Robolectric.buildService(NewOrderService::class.java).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        waitFor("the new order's dialog") { main.orderDetailDialog.isShowing }
        assertEquals("101", main.dialogText(R.id.tv_order_id))

        main.orderDetailDialog.dismiss()
        // Pausing makes the screen count as hidden, so the next poll, reached by advancing the
        // looper five seconds, starts MainActivity instead; FLAG_ACTIVITY_NEW_TASK is required
        // because a service is not an activity context.
        mainController.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val opened = waitForStart(MainActivity::class.java)
        assertTrue(opened.getStringExtra("jaDetail")!!.contains("\"orderId\":101"))
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A poll that fails on the network leaves the polling going.
        unreachable()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        RetrofitFactory.BaseUrl = backend.url
        val polls = backend.served("orders")
        // Each round advances the looper five more seconds until the backend's orders count grows,
        // showing that a poll ran after the failed one.
        waitFor("a later poll") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); backend.served("orders") > polls }

        // The system restarts a killed sticky service with no intent.
        assertEquals(Service.START_STICKY, (service.get() as Service).onStartCommand(null, 0, 2))
        service.destroy()
    }

    @Test
    fun mainAndTheRestartAlarmKeepTheServiceRunning() {
        val main = signIn()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(NewOrderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // single() fails if the alarm was scheduled twice, which the reset of Cm's alarm fields in
        // startBackend keeps from happening across tests.
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(60_000L, alarm.interval)

        ServiceRestartReceiver().onReceive(main, Intent())
        assertEquals(NewOrderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Robolectric records startService calls without creating the service, so the service
        // still counts as not running here.
        assertFalse(Cm.isMyServiceRunning(app, NewOrderService::class.java))
    }

    @Test
    fun detailDialogShowsTheOrderAndAcceptsItWithCompanyDelivery() {
        val main = mainWithNewOrder()
        assertTrue(main.orderDetailDialog.isShowing)
        // An order shown on arrival keeps the screen on; the flag is cleared once the order is
        // accepted, as the last check shows.
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals("Asha Rao", main.dialogText(R.id.customerNameTv))
        assertEquals("10:15", main.dialogText(R.id.tv_time))
        assertEquals("INR 560.00", main.dialogText(R.id.tv_total_price))
        assertEquals("INR 45.00", main.dialogText(R.id.tv_taxes))
        assertEquals("INR 15.00", main.dialogText(R.id.tv_restro_charges))
        assertEquals("INR 30.00", main.dialogText(R.id.tv_delivery_charges))
        assertEquals("Cash", main.dialogText(R.id.paymentModeLabelTv))
        val items = rows(main.orderDetailDialog.findViewById(R.id.rv_order_detail))
        val paneer = items.first { it.text(R.id.tv_name) == "Paneer Tikka" }
        assertEquals("INR 360.00", paneer.text(R.id.tv_price))
        assertEquals("Extra cheese @ INR 20.00,Mint dip @ INR 10.00", paneer.text(R.id.tv_addons))
        val naan = items.first { it.text(R.id.tv_name) == "Butter Naan" }
        assertEquals(View.GONE, naan.findViewById<View>(R.id.ll_addons).visibility)

        // Picking company delivery before accepting makes the backend record riderType 18001 along
        // with status 2001.
        main.orderDetailDialog.findViewById<View>(R.id.companyDeliveryLl).performClick()
        main.orderDetailDialog.findViewById<View>(R.id.tv_accept).performClick()
        waitFor("the acceptance") { status(101) == 2001 && !main.orderDetailDialog.isShowing }
        assertEquals(18001, backend.order(101).get("riderType").asInt)
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun detailDialogCancelsTheOrderAndNeedsTheNetwork() {
        val main = mainWithNewOrder()
        main.orderDetailDialog.findViewById<View>(R.id.tv_cancel).performClick()
        waitFor("the cancellation") { status(101) == 2008 && !main.orderDetailDialog.isShowing }

        // With no active network, a new MainActivity built from the same intent shows the dialog
        // again. Accept then stops at the internet check: a toast appears, the dialog stays open
        // and the status stays at 2008.
        offline()
        val again = open(MainActivity::class.java, main.intent)
        assertEquals(app.getString(R.string.internetError), toastAfter { again.orderDetailDialog.findViewById<View>(R.id.tv_accept).performClick() })
        assertTrue(again.orderDetailDialog.isShowing)
        assertEquals(2008, status(101))
    }
}
