package com.cyvazo.yumboxmanager.commonFiles

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cyvazo.yumboxmanager.Common.Cm
import com.cyvazo.yumboxmanager.service.NewOrderService

/**
 * Fired by the one-minute alarm of Cm.startServiceAndBroadcastReceiver: starts NewOrderService
 * again when it is no longer running.
 */
class ServiceRestartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Without this check a running service would get another onStartCommand every minute; the
        // received intent is never read.
        if (!Cm.isMyServiceRunning(context, NewOrderService::class.java))
            context.startService(Intent(context, NewOrderService::class.java))
    }
}
