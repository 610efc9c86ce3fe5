package com.cyvazo.yumboxmanager.activity

import android.media.Ringtone
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to MainActivity.r, letting code read and write it through a
 * KProperty0 bound to one activity.
 */
private class PlaySoundRingtoneRef(receiver: MainActivity) :
    MutablePropertyReference0Impl(
        receiver,
        MainActivity::class.java,
        "r",
        "getR()Landroid/media/Ringtone;", 0
    ) {
    override fun get(): Ringtone {
        return (receiver as MainActivity).r
    }

    /**
     * Throws ClassCastException when the value is not a Ringtone, including null.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).r = value as Ringtone
    }
}
