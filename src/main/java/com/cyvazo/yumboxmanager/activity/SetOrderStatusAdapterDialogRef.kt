package com.cyvazo.yumboxmanager.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to MainActivity.orderDetailDialog, letting code read and write it through a
 * KProperty0 bound to one activity.
 */
private class SetOrderStatusAdapterDialogRef(receiver: MainActivity) :
    MutablePropertyReference0Impl(
        receiver,
        MainActivity::class.java,
        "orderDetailDialog",
        "getOrderDetailDialog()Landroid/app/Dialog;", 0
    ) {
    override fun get(): Dialog {
        return (receiver as MainActivity).orderDetailDialog
    }

    /**
     * Throws ClassCastException when the value is not a Dialog, including null.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).orderDetailDialog = value as Dialog
    }
}
