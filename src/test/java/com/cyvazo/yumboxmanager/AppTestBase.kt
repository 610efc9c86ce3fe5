package com.cyvazo.yumboxmanager

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.cyvazo.yumboxmanager.activity.Login
import com.cyvazo.yumboxmanager.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInBackend
import java.net.ServerSocket
import java.util.TimeZone

/** Starts the stand-in backend for each test and points the app's RetrofitFactory at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var backend: StandInBackend
    lateinit var mainController: ActivityController<MainActivity>
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = StandInBackend().start()
        RetrofitFactory.BaseUrl = backend.url
        // Cs keeps process-wide state that outlives one test; a flag left true by an unfinished
        // call would hold up the next test's waits.
        Cs.getNewOrderRunning = false
        Cs.updateOrderStatusApiRunning = false
        Cs.isMainVisible = false
        Cs.numberFormatLocale = null
        // Fixes the zone the app formats times in, so expected clock times such as 10:15 hold on
        // any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // A new process: Cm keeps the restart alarm's parts once made, and tests share the process.
        for (field in listOf("alarmTickBroadCastIntent", "pendingIntent", "alarmManager"))
            // Static fields, so the receiver is null. Cleared before each test so that the first
            // start schedules its alarm afresh.
            Cm::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until the condition holds (the app's calls run on IO threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        // A 10 s bound in real time rather than looper time, since the answers arrive from other
        // threads.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Idling runs what the IO threads posted back to the main thread; the sleep gives them
            // time to post.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle runs whatever the final result queued after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the toast the action leads to. */
    fun toastAfter(action: () -> Unit): String {
        // Cleared first so that a toast from an earlier step is not taken for this action's toast.
        ShadowToast.reset()
        action()
        waitFor("a toast") { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Points the app's calls at a port nothing listens on, as when the network fails mid-call. */
    fun unreachable() { RetrofitFactory.BaseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/" }

    /** Points the app's calls where the server answers with an error page, not JSON. */
    fun errorPages() { RetrofitFactory.BaseUrl = backend.url + "gateway/" }

    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** The next activity the app started, checked for its class. */
    fun nextStarted(cls: Class<out Activity>): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return intent
    }

    fun waitForStart(cls: Class<out Activity>): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept here as soon as it
        // appears.
        waitFor("${cls.simpleName} to start") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(cls.name, intent!!.component!!.className)
        return intent!!
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Signs in through Login against the backend and opens MainActivity as the app does. */
    fun signIn(): MainActivity {
        val login = open(Login::class.java)
        waitFor("the device token") { App.prefs!!.fcmToken != "" }
        login.findViewById<TextView>(R.id.phoneNumber).text = "9876543210"
        login.findViewById<TextView>(R.id.verifyCode).text = "open-sesame"
        login.findViewById<View>(R.id.tv_login).performClick()
        mainController = Robolectric.buildActivity(MainActivity::class.java, waitForStart(MainActivity::class.java)).setup()
        val main = mainController.get()
        // onCreate and onResume each load the list: wait for both answers, then for the list to settle.
        waitFor("both order lists") { backend.served("orders") >= 2 }
        val list = main.findViewById<RecyclerView>(R.id.rv_orders)
        var shown = list.adapter
        var unchanged = 0
        waitFor("the order list") {
            // Counts polls in a row that see the same adapter; a new adapter restarts the count.
            // Twenty unchanged polls at 10 ms each, about 200 ms, with no load running, count as
            // settled.
            if (list.adapter != null && list.adapter === shown) unchanged++ else { shown = list.adapter; unchanged = 0 }
            unchanged >= 20 && !Cs.getNewOrderRunning
        }
        return main
    }

    /** Runs the action and waits for the order list that it loads. */
    fun reloads(main: MainActivity, action: () -> Unit) {
        val list = main.findViewById<RecyclerView>(R.id.rv_orders)
        val shown = list.adapter
        action()
        // A load installs a new adapter, so identity shows that the reload happened even when it
        // lists the same orders.
        waitFor("the order list") { list.adapter !== shown && !Cs.getNewOrderRunning }
    }

    /** The backend's live copy of a seeded order, for a test to change. */
    fun seeded(orderId: Int) = backend.orders.map { it.asJsonObject }.first { it.get("orderId").asInt == orderId }

    /** The order's current status at the backend. */
    fun status(orderId: Int) = backend.order(orderId).getAsJsonArray("orderStatus")[0].asJsonObject.get("orderStatusCode").asInt

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lays a list out at phone size so that its rows exist as views. */
    fun rows(rv: RecyclerView): List<View> {
        // Exactly 1080 × 20000 px, tall enough that every row of these short lists is laid out,
        // not only the rows that fit a screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }
}
