/*
 * Robolectric tests of ending a manager session: signing out from the main screen online and
 * offline, an order request made with a token the server does not know, and how networkResponse
 * treats HTTP status codes. Each test starts from signIn and checks toasts, the stored prefs,
 * whether the activity is finishing and the alarms held by the shadow AlarmManager.
 */
package com.cyvazo.yumboxmanager

import android.app.AlarmManager
import android.os.Looper
import android.view.View
import com.cyvazo.yumboxmanager.Common.networkResponse
import com.cyvazo.yumboxmanager.RetrofitService.RetrofitFactory
import com.cyvazo.yumboxmanager.activity.Login
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SessionTest : AppTestBase() {

    @Test
    fun signOutEndsTheSessionAndOpensLogin() {
        val main = signIn()
        // Runs 100 ms of main-looper time so that work posted within that time has run before the
        // scheduled alarms are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(1, alarms.scheduledAlarms.size)
        // The token is saved before signing out so that the later direct order call can show the
        // server no longer accepts it.
        val token = App.prefs!!.managerToken!!
        assertEquals("OK", toastAfter { main.findViewById<View>(R.id.logoutTv).performClick() })
        waitForStart(Login::class.java)
        assertFalse(App.prefs!!.checkLogin)
        assertTrue(main.isFinishing)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // Calls the service directly with the old token. A 401 reply shows the session was ended
        // on the server as well as on the device.
        val afterwards = runBlocking { RetrofitFactory.makeRetrofitService().getNewOrder(token, hashMapOf("orderStatus" to "2000")) }
        assertEquals(401, afterwards.code())
    }

    @Test
    fun signOutOfflineOnlyShowsTheNetworkError() {
        val main = signIn()
        offline()
        assertEquals(app.getString(R.string.internetError), toastAfter { main.findViewById<View>(R.id.logoutTv).performClick() })
        assertTrue(App.prefs!!.checkLogin)
        assertFalse(main.isFinishing)
    }

    @Test
    fun anEndedSessionSignsOutFromTheOrderList() {
        val main = signIn()
        // This token was never issued, so the order request made by tapping the ready tab is
        // refused with a session-expired reply.
        App.prefs!!.managerToken = "ended"
        assertEquals("Session expired", toastAfter { main.findViewById<View>(R.id.ll_ready).performClick() })
        waitForStart(Login::class.java)
        assertFalse(App.prefs!!.checkLogin)
    }

    @Test
    fun only401RaisedAsHttpExceptionShowsTheSessionExpiredToast() {
        // Clears earlier toasts so that the null check after the 500 call reflects only that call.
        ShadowToast.reset()
        networkResponse(500, app)
        assertNull(ShadowToast.getLatestToast())
        networkResponse(401, app)
        assertEquals(app.getString(R.string.authErrorTxt), ShadowToast.getTextOfLatestToast())
    }
}
