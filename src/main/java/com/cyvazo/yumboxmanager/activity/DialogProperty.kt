package com.cyvazo.yumboxmanager.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to the activity's dialog property, the bottom sheet; distinct from
 * orderDetailDialog.
 */
private class DialogProperty(activity: MainActivity) : MutablePropertyReference0Impl(activity, MainActivity::class.java, "dialog", "getDialog()Landroid/app/Dialog;", 0) {
    override fun get(): Any? {
        return (this.receiver as MainActivity).dialog
    }

    override fun set(value: Any?) {
        (this.receiver as MainActivity).dialog = value as Dialog
    }
}
