/*
 * Shared top-level globals and helpers: a view-inflation extension and a response-code check that
 * shows an auth error toast on 401.
 */
package com.cyvazo.yumboxmanager.Common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.cyvazo.yumboxmanager.R

var currencyToShow: String = ""

var outletIDToSend: Int = 0

fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Every code other than 401 is ignored.
 */
fun networkResponse(code: Int, ctx: Context) {
    if (code == 401) {
        sessionExpired(ctx)
    }
}

fun sessionExpired(ctx: Context) {
    Toast.makeText(
        ctx, R.string.authErrorTxt, Toast.LENGTH_LONG
    ).show()
}
