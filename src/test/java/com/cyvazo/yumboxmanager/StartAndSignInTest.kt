package com.cyvazo.yumboxmanager

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.cyvazo.yumboxmanager.activity.Login
import com.cyvazo.yumboxmanager.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartAndSignInTest : AppTestBase() {

    @Test
    fun launcherShowsVersionThenOpensLoginWhenSignedOut() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        assertTrue(app is App)
        assertEquals("Version-1.0", text(splash, R.id.versionTv))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        nextStarted(Login::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signInStoresTheSessionAndListsTheOutletsOrders() {
        val main = signIn()
        assertTrue(App.prefs!!.checkLogin)
        assertEquals(7, App.prefs!!.outleId)
        assertEquals("91", App.prefs!!.dialingCode)
        assertEquals("Harbour Kitchen", text(main, R.id.restoName))
        assertEquals("All - 6", text(main, R.id.tv_all))
        assertEquals("Preparing - 1", text(main, R.id.tv_preparing))
        assertEquals("Ready - 2", text(main, R.id.tv_ready))
        assertEquals("Dispatched - 1", text(main, R.id.tv_dispatch))
        assertEquals("Delivered - 1", text(main, R.id.tv_delivered))
        assertEquals(5, main.findViewById<RecyclerView>(R.id.rv_orders).adapter!!.itemCount)
    }
}
