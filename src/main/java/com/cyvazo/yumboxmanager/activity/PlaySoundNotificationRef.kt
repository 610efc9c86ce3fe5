package com.cyvazo.yumboxmanager.activity

import android.net.Uri
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to MainActivity.notification, letting code read and write it
 * through a KProperty0 bound to one activity.
 */
private class PlaySoundNotificationRef(receiver: MainActivity) :
    MutablePropertyReference0Impl(
        receiver,
        MainActivity::class.java,
        "notification",
        "getNotification()Landroid/net/Uri;", 0
    ) {
    override fun get(): Uri {
        return (receiver as MainActivity).notification
    }

    /**
     * Throws ClassCastException when the value is not a Uri, including null.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).notification = value as Uri
    }
}
