/*
 * Tests Cm's shared helpers without any screen: language choice and locale, amount formatting by
 * dialing code, lenient number parsing, status and payment labels, and the service notification
 * id. Each case feeds one input and compares the returned text or number.
 */
package com.cyvazo.yumboxmanager

import android.content.res.Configuration
import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.Common.Cs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.Locale

class RulesTest : AppTestBase() {

    @Test
    fun languageFollowsTheDeviceUnlessOneIsStored() {
        // Only Arabic and Spanish devices keep their language; any other, such as French, falls
        // back to English, and es-rMX maps to es.
        for ((device, language) in listOf("ar" to "ar", "es-rMX" to "es", "fr" to "en", "en" to "en")) {
            RuntimeEnvironment.setQualifiers(device)
            assertEquals(device, language, Cm.getLanguageCode(app, false))
        }
        App.prefs!!.LANGUAGE_CODE = "es"
        assertEquals("es", Cm.getLanguageCode(app, false))

        // A stored language is applied to the app's resources; the timestamp for the server keeps
        // its digits in any language.
        val spanish = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale("es")) })
        // The Spanish label must differ first, or the check after setLocaleToDevice would prove
        // nothing.
        assertNotEquals(spanish.getString(android.R.string.cancel), app.getString(android.R.string.cancel))
        Cm.setLocaleToDevice(app)
        assertEquals(spanish.getString(android.R.string.cancel), app.getString(android.R.string.cancel))
        App.prefs!!.LANGUAGE_CODE = "ar"
        Cm.setLocaleToDevice(app)
        // Java's \d matches only ASCII digits, so Arabic-Indic digits would fail this pattern.
        assertTrue(Cm.getCurrentTimeInUTCToSend().matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun amountsAreFormattedForTheStoredDialingCode() {
        // With no dialing code set, the number passes through unformatted; 44 then gives comma
        // grouping with a decimal point, and 593 the reverse.
        assertEquals("1234.5", Cm.getNumFormat("1234.5"))
        Cm.setCurrencyFormatUserLocale("44")
        assertEquals("1,234.50", Cm.getNumFormat("1234.5"))
        Cm.setCurrencyFormatUserLocale("593")
        assertEquals("1.234,50", Cm.getNumFormat("1234.5"))
        Cm.setCurrencyFormatUserLocale("44")
        assertEquals("1.234,50", Cm.getTwoDigitDecimal(1234.5))
        Cm.setCurrencyFormatUserLocale("91")
        // Text that is not a number formats as 0.00.
        assertEquals("0.00", Cm.getTwoDigitDecimal("not a number"))
    }

    @Test
    fun numbersParseLeniently() {
        // Parsing returns 0 for null, grouped or trailing-letter input instead of throwing, so
        // 2003a is not read as 2003.
        assertEquals(42, Cm.getIntFromStr("42"))
        assertEquals(0, Cm.getIntFromStr("12,13"))
        assertEquals(0, Cm.getIntFromStr(null))
        assertEquals(0, Cm.getIntFromStr("2003a"))
        assertEquals(0.0, Cm.stringToDoubleConverter(""), 0.0)
        assertEquals(12.5, Cm.stringToDoubleConverter("12.5"), 0.0)
        assertEquals(0.0, Cm.getDoubleFromString("abc"), 0.0)
    }

    @Test
    fun statusAndPaymentLabels() {
        assertEquals("New", Cm.getOrderStatusFromCode(app, Cs.NEW_ORDER))
        assertEquals("Preparing", Cm.getOrderStatusFromCode(app, Cs.ACCEPTED_BY_OUTLET))
        assertEquals("Preparing", Cm.getOrderStatusFromCode(app, Cs.BEING_PREPARED))
        assertEquals("Cancelled", Cm.getOrderStatusFromCode(app, Cs.CANCELLED))
        assertEquals("Rider reached the customer", Cm.getOrderStatusFromCode(app, Cs.REACHED_AT_LOCATION))
        // Codes that have no label, here COMPLETED and the Paytm payment type, give an empty
        // string.
        assertEquals("", Cm.getOrderStatusFromCode(app, Cs.COMPLETED))
        assertEquals("Card", Cm.getPaymentNameFromCode(app, Cs.CARD_TYPE_PAYMENT))
        assertEquals("", Cm.getPaymentNameFromCode(app, Cs.PAYTM_TYPE_PAYMENT))
    }

    @Test
    fun serviceNotificationIdFallsBackToOne() {
        // The id comes from a preference keyed by the outlet id, 7 here; a missing key or a stored
        // 0 gives 1, while a stored 12 gives 12.
        App.prefs!!.outleId = 7
        assertEquals(1, Cm.getServiceNotiId(app))
        Cm.savePreference(app, "7", "12")
        assertEquals(12, Cm.getServiceNotiId(app))
        Cm.savePreference(app, "7", "0")
        assertEquals(1, Cm.getServiceNotiId(app))
    }
}
