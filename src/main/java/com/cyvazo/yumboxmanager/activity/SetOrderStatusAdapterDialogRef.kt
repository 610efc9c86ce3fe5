package com.cyvazo.yumboxmanager.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Hand-written mutable reference to MainActivity.dialoG, letting code read and write it through a
 * KProperty0 bound to one activity.
 */
private class SetOrderStatusAdapterDialogRef(receiver: MainActivity) :
    MutablePropertyReference0Impl(
        receiver,
        MainActivity::class.java,
        "dialoG",
        "getDialoG()Landroid/app/Dialog;", 0
    ) {
    override fun get(): Dialog {
        return (receiver as MainActivity).dialoG
    }

    /**
     * Throws ClassCastException when the value is not a Dialog, including null.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).dialoG = value as Dialog
    }
}
