package com.cyvazo.yumboxmanager.activity

import android.media.Ringtone
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to the activity's Ringtone held in r, read and assigned through the bound
 * receiver.
 */
private class RingtoneProperty(activity: MainActivity) : MutablePropertyReference0Impl(activity, MainActivity::class.java, "r", "getR()Landroid/media/Ringtone;", 0) {
    override fun get(): Any? {
        return (this.receiver as MainActivity).r
    }

    /**
     * Passing a non-Ringtone value throws ClassCastException; r is never null, so null is refused
     * too.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).r = value as Ringtone
    }
}
