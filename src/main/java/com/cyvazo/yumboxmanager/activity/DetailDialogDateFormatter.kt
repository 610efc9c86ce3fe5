/*
 * Adds a Date extension that formats with the given pattern in the default locale, using the
 * device time zone unless another is passed.
 */
package com.cyvazo.yumboxmanager.activity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DetailDialogDateFormatter {
    fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = timeZone
        return formatter.format(this)
    }
}
