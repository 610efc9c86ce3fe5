/*
 * Adds a String extension that parses a date in the default locale, defaulting to a
 * seconds-precision pattern read as UTC.
 */
package com.cyvazo.yumboxmanager.activity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DetailDialogDateParser {
    fun String.toDate(dateFormat: String = "yyyy-MM-dd HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
        val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
        parser.timeZone = timeZone
        return parser.parse(this)
    }
}
