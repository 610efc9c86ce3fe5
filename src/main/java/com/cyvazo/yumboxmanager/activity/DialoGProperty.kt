package com.cyvazo.yumboxmanager.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to the activity's dialoG property, so it can be read or assigned without a
 * direct field access.
 */
private class DialoGProperty(activity: MainActivity) : MutablePropertyReference0Impl(activity, MainActivity::class.java, "dialoG", "getDialoG()Landroid/app/Dialog;", 0) {
    override fun get(): Any? {
        return (this.receiver as MainActivity).dialoG
    }

    override fun set(value: Any?) {
        (this.receiver as MainActivity).dialoG = value as Dialog
    }
}
