/*
 * While the service lives, one receiver turns screen-on, user-present and connectivity broadcasts
 * into MPush.localCheckShow with the matching TriggerSource. The receiver is registered in
 * onCreate and removed in onDestroy, so broadcasts act only between the two. onBind returns a
 * plain Binder with no methods of its own, so a bound client gets nothing to call.
 */
package com.transsion.mpush.push

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder
import com.transsion.mpush.MPush
import com.transsion.mpush.bean.TriggerSource

/**
 * 通知栏刷新服务: from Android 8.0 on, screen, unlock and network broadcasts reach only a receiver
 * that a running component registers, so MPush.init binds this service to hold it.
 */
class NotificationRefreshService : Service() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> MPush.localCheckShow(context, TriggerSource.SCREEN_ON)
                Intent.ACTION_USER_PRESENT -> MPush.localCheckShow(context, TriggerSource.UNLOCK)
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    // EXTRA_NO_CONNECTIVITY true marks a lost connection; only a broadcast where
                    // it is absent or false triggers a check.
                    if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        MPush.localCheckShow(context, TriggerSource.NETWORK_CONNECTED)
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        return Binder()
    }
}
