/*
 * The work runs in a new coroutine on Dispatchers.IO, so loadNotificationMsg returns at once and
 * the store and interceptor are used off the main thread. MPushRoom is the shared state: it tells
 * whether today's batch was fetched and holds each message's status.
 */
package com.transsion.mpush.push

import android.content.Context
import com.transsion.mpush.MPush
import com.transsion.mpush.bean.MsgStatus
import com.transsion.mpush.room.MPushRoom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 本地消息的加载与展示
 */
object MPushDataHelper {

    /**
     * Loads the day's messages from the interceptor when none were received today, then shows the
     * first stored message that has not been shown yet.
     */
    fun loadNotificationMsg(context: Context, triggerSource: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            if (!MPushRoom.hasGetMsgToday(context)) {
                val msgList = MPush.interceptor?.loadPushData()
                // A null interceptor or an empty list saves nothing.
                if (!msgList.isNullOrEmpty()) {
                    MPushRoom.saveMsgBean(context, msgList.toMutableList())
                }
            }
            // The first INIT message in store order wins: with a SHOWED and b INIT, b is shown;
            // with none INIT, nothing is.
            MPushRoom.getAllLocalPush(context)?.firstOrNull { it.msgStatus == MsgStatus.INIT }?.let {
                it.triggerSource = triggerSource
                MPush.notify(context, it)
            }
        }
    }
}
