package com.cyvazo.yumboxmanager.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to the activity's orderDetailDialog property, so it can be read or assigned
 * without a direct field access.
 */
private class OrderDetailDialogProperty(activity: MainActivity) : MutablePropertyReference0Impl(activity, MainActivity::class.java, "orderDetailDialog", "getOrderDetailDialog()Landroid/app/Dialog;", 0) {
    override fun get(): Any? {
        return (this.receiver as MainActivity).orderDetailDialog
    }

    /**
     * Casting null to the non-null Dialog throws, so every assignment through this reference must
     * pass a dialog; none can clear it.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).orderDetailDialog = value as Dialog
    }
}
