/*
 * Robolectric tests of start-up and sign-in. They cover the launcher activity named in the
 * manifest, which shows the version and then opens Login or MainActivity depending on checkLogin,
 * and the splash closing itself when offline. They also cover a successful sign-in that stores the
 * session fields and fills the order tabs, and the login form's validation and error toasts.
 * Results are read from view text, toasts, the stored prefs and which activity is started next.
 */
package com.cyvazo.yumboxmanager

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvazo.yumboxmanager.activity.Login
import com.cyvazo.yumboxmanager.activity.SplashActivity
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartAndSignInTest : AppTestBase() {

    @Test
    fun launcherShowsVersionThenOpensLoginWhenSignedOut() {
        // Gets the launcher activity from the package manager instead of naming SplashActivity, so
        // the test also checks which activity the manifest launches.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        assertTrue(app is App)
        assertEquals("Version-1.0", text(splash, R.id.versionTv))
        // Lets three seconds of main-looper time pass before checking which activity was started
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        nextStarted(Login::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashOpensMainWhenSignedInAndClosesOffline() {
        App.prefs!!.checkLogin = true
        open(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        nextStarted(com.cyvazo.yumboxmanager.activity.MainActivity::class.java)

        // In the offline case the splash is created inside toastAfter. lateinit lets the test
        // check after the toast is read that this same activity is finishing.
        offline()
        lateinit var splash: SplashActivity
        assertEquals(app.getString(R.string.internetError), toastAfter { splash = open(SplashActivity::class.java) })
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signInStoresTheSessionAndListsTheOutletsOrders() {
        val main = signIn()
        assertTrue(App.prefs!!.checkLogin)
        // The FCM token stored at sign-in must be the same one FirebaseMessaging hands out.
        assertEquals(FirebaseMessaging.getInstance().token.result, App.prefs!!.fcmToken)
        assertEquals(7, App.prefs!!.outleId)
        assertEquals("91", App.prefs!!.dialingCode)
        assertEquals("Harbour Kitchen", text(main, R.id.restoName))
        // The four status tabs below add up to 1 + 2 + 1 + 1 = 5, which matches the five listed
        // rows, while All counts 6.
        assertEquals("All - 6", text(main, R.id.tv_all))
        assertEquals("Preparing - 1", text(main, R.id.tv_preparing))
        assertEquals("Ready - 2", text(main, R.id.tv_ready))
        assertEquals("Dispatched - 1", text(main, R.id.tv_dispatch))
        assertEquals("Delivered - 1", text(main, R.id.tv_delivered))
        assertEquals(5, main.findViewById<RecyclerView>(R.id.rv_orders).adapter!!.itemCount)
    }

    @Test
    fun signInValidatesTheFormAndShowsARefusal() {
        val login = open(Login::class.java)
        // Waits until the device token is stored, so every attempt below runs with it in place.
        waitFor("the device token") { App.prefs!!.fcmToken != "" }
        fun attempt(phone: String, password: String) = toastAfter {
            login.findViewById<TextView>(R.id.phoneNumber).text = phone
            login.findViewById<TextView>(R.id.verifyCode).text = password
            login.findViewById<View>(R.id.tv_login).performClick()
        }
        // A 6-digit number fails the phone check first. A 10-digit number with an empty password
        // then fails the password check, and a wrong password reaches the server and shows its
        // refusal text.
        assertEquals(app.getString(R.string.enterUserNameTxt), attempt("987654", "open-sesame"))
        assertEquals(app.getString(R.string.enterPasswordTxt), attempt("9876543210", ""))
        assertEquals("Wrong phone number or password", attempt("9876543210", "guess"))
        errorPages()
        // With errorPages in effect, the same valid credentials show "Not Found". After
        // unreachable they show the network-error string, so both failure paths surface a toast.
        assertEquals("Not Found", attempt("9876543210", "open-sesame"))
        unreachable()
        assertEquals(app.getString(R.string.internetError), attempt("9876543210", "open-sesame"))
        // After the last failure the progress view must be hidden again and no session may be
        // stored.
        assertEquals(View.GONE, login.findViewById<View>(R.id.progress).visibility)
        assertFalse(App.prefs!!.checkLogin)
    }
}
