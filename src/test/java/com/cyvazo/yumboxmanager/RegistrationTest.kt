/*
 * Tests registration by mobile number. SignUp asks the backend for a code, OtpActivity takes the
 * code in four one-digit boxes and checks it, and a right code stores the session and opens
 * SetPassword. Other tests cover the error toasts along that path, the boxes' focus and colour,
 * and how SetPassword's two buttons start MainActivity.
 */
package com.cyvazo.yumboxmanager

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.cyvazo.yumboxmanager.activity.MainActivity
import com.cyvazo.yumboxmanager.activity.OtpActivity
import com.cyvazo.yumboxmanager.activity.SetPassword
import com.cyvazo.yumboxmanager.activity.SignUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegistrationTest : AppTestBase() {

    /**
     * Types the number and presses done on the given SignUp, or on a new one when none is passed,
     * so one screen can take several attempts.
     */
    private fun requestCode(number: String, signUp: SignUp = open(SignUp::class.java)) {
        signUp.findViewById<TextView>(R.id.restroNumber).text = number
        signUp.findViewById<View>(R.id.tv_doneSignUp).performClick()
    }

    /**
     * Types one digit at a time into whichever box has focus, relying on each filled box to move
     * focus to the next; a code shorter than four digits leaves boxes empty.
     */
    private fun OtpActivity.enter(code: String) {
        val boxes = listOf(R.id.first, R.id.second, R.id.third, R.id.fourth).map { findViewById<EditText>(it) }
        boxes[0].requestFocus()
        for (digit in code) {
            val box = boxes.first { it.isFocused }
            shadowOf(this).setCurrentFocus(box) // Robolectric keeps the activity's focus apart from the views'
            box.setText(digit.toString())
        }
    }

    @Test
    fun registeringByMobileNumberVerifiesTheCodeAndOpensSetPassword() {
        requestCode("5550100")
        val otp = open(OtpActivity::class.java, waitForStart(OtpActivity::class.java))
        // The token held before the check is kept to show that verification replaces it.
        val pendingToken = App.prefs!!.managerToken
        otp.enter(backend.lastVerificationCode!!)
        otp.findViewById<View>(R.id.tv_confirm).performClick()
        waitForStart(SetPassword::class.java)
        // A right code marks the user signed in and stores the dialing code and the outlet details
        // from the response.
        assertTrue(App.prefs!!.checkLogin)
        assertEquals("91", App.prefs!!.dialingCode)
        assertNotEquals(pendingToken, App.prefs!!.managerToken)
        assertTrue(App.prefs!!.loginResponse!!.contains("Harbour Kitchen"))
    }

    @Test
    fun signUpAndCodeErrorsShowTheirToasts() {
        val signUp = open(SignUp::class.java)
        assertEquals(app.getString(R.string.enter_your_restro_id), toastAfter { requestCode("", signUp) })
        assertEquals("This number is not registered with any outlet", toastAfter { requestCode("5550199", signUp) })

        requestCode("5550100", signUp)
        val otp = open(OtpActivity::class.java, waitForStart(OtpActivity::class.java))
        otp.enter("12")
        assertEquals(app.getString(R.string.enterOtpTxt), toastAfter { otp.findViewById<View>(R.id.tv_confirm).performClick() })
        // Adding one modulo 10000 and padding to four digits gives a code of the same length that
        // differs from the right one; for example, 9999 gives 0000.
        val wrong = ((backend.lastVerificationCode!!.toInt() + 1) % 10000).toString().padStart(4, '0')
        otp.enter(wrong)
        assertEquals("Wrong verification code", toastAfter { otp.findViewById<View>(R.id.tv_confirm).performClick() })
        errorPages()
        // Against an error page, the toast shows the HTTP status message, because there is no
        // parsed body to read.
        assertEquals("Not Found", toastAfter { otp.findViewById<View>(R.id.tv_confirm).performClick() })
        unreachable()
        otp.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the failed check to end") { otp.findViewById<View>(R.id.progress).visibility == View.GONE }
        // None of the failed checks may mark the user signed in.
        assertFalse(App.prefs!!.checkLogin)
    }

    @Test
    fun codeBoxesMoveFocusAndColourWhenFilled() {
        val otp = open(OtpActivity::class.java)
        val first = otp.findViewById<EditText>(R.id.first)
        val second = otp.findViewById<EditText>(R.id.second)
        first.requestFocus()
        first.setText("4")
        assertTrue(second.isFocused)
        // A filled box's card takes one colour while the empty next box keeps another.
        assertEquals(0xFFFC3600.toInt(), otp.findViewById<CardView>(R.id.cv_first).cardBackgroundColor.defaultColor)
        assertEquals(0xFFE9E9E9.toInt(), otp.findViewById<CardView>(R.id.cv_second).cardBackgroundColor.defaultColor)
        // Delete in an empty box moves focus back to the previous box.
        second.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(first.isFocused)
    }

    @Test
    fun setPasswordDoneClearsTheTaskWhileSkipKeepsIt() {
        val done = open(SetPassword::class.java)
        // Done finishes SetPassword after starting MainActivity, while skip leaves SetPassword in
        // place.
        done.findViewById<View>(R.id.tv_done).performClick()
        nextStarted(MainActivity::class.java)
        assertTrue(done.isFinishing)

        val skip = open(SetPassword::class.java)
        skip.findViewById<View>(R.id.skip).performClick()
        nextStarted(MainActivity::class.java)
        assertFalse(skip.isFinishing)
    }
}
