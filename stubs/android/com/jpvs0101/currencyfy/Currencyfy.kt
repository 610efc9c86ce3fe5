// Stand-in for the Currencyfy formatting library, which no registry here serves: formats an
// amount for a locale with java.text, grouped, with two decimals when asked and the currency
// symbol only when asked.
package com.jpvs0101.currencyfy

import java.text.NumberFormat
import java.util.Locale

object Currencyfy {
    @JvmStatic
    fun currencyfy(locale: Locale, amount: Double, twoDecimals: Boolean, showSymbol: Boolean): String {
        val format = if (showSymbol) NumberFormat.getCurrencyInstance(locale) else NumberFormat.getNumberInstance(locale)
        format.isGroupingUsed = true
        if (twoDecimals) {
            format.minimumFractionDigits = 2
            format.maximumFractionDigits = 2
        }
        return format.format(amount)
    }
}
