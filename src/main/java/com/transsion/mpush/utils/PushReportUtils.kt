/*
 * Builds push analytics events and handles a tapped-notification intent. Each report method fills
 * a string map with message fields, the notification-permission flag as "1" or "0" and an action
 * name, then sends it through Report.reportShow under page "notification" and event "push".
 * doIntent reads the click intent, takes the ids from the deep link when the extra is missing,
 * reports the click, marks the stored message CLICKED in the background and clears the
 * notification unless it is the permanent one. It then hands a rebuilt PushMsgBean to the caller,
 * possibly before the database update finishes.
 */
package com.transsion.mpush.utils

import android.content.Intent
import android.net.Uri

import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.Utils
import com.tn.lib.logger.Logger
import com.transsion.baselib.report.Report
import com.transsion.mpush.bean.MsgStatus
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.push.MPushShowHelper
import com.transsion.mpush.room.MPushRoom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PushReportUtils {
    const val pageName: String = "notification"
    /**
     * Null bean fields become empty strings, so every key is always present in the map.
     */
    fun addMsgReceiveEvent(msgBean: PushMsgBean) {
        val isOpen = NotificationUtils.areNotificationsEnabled()
        with(mutableMapOf<String, String>()) {
            this["message_id"] = msgBean.messageId ?: ""
            this["source"] = msgBean.source ?: ""
            this["message_type"] = msgBean.type ?: ""
            this["are_notify_enabled"] = if (isOpen) "1" else "0"
            this["style"] = msgBean.style ?: ""
            this["deep_link"] = msgBean.deeplink ?: ""
            this["action"] = "receive"
            Report.reportShow(pageName, "push", this)
        }
    }

    /**
     * Adds channel, showCode and the current screen/lock state to the receive fields; a null
     * channelId is sent as "".
     */
    fun addMsgExposureEvent(msgBean: PushMsgBean, channelId: String?) {
        val isOpen = NotificationUtils.areNotificationsEnabled()
        with(mutableMapOf<String, String>()) {
            this["message_id"] = msgBean.messageId ?: ""
            this["source"] = msgBean.source ?: ""
            this["message_type"] = msgBean.type ?: ""
            this["channel_id"] = channelId ?: ""
            this["are_notify_enabled"] = if (isOpen) "1" else "0"
            this["style"] = msgBean.style ?: ""
            this["show_status"] = msgBean.showCode.toString()
            this["deep_link"] = msgBean.deeplink ?: ""
            this["screen_status"] = ScreenStateHelper.getScreenAndLockState().toString()
            this["action"] = "exposure"
            Report.reportShow(pageName, "push", this)
        }
    }

    /**
     * Unlike the other two, the deep link and flags arrive as parameters, so the intent's values
     * can be passed in directly.
     */
    fun addClickMsgEvent(
        messageId: String?,
        channelId: String?,
        source: String?,
        messageType: String?,
        deeplink: Uri?,
        isPermanent: Boolean? = false,
        style: String? = "",
        moduleName: String = "",
        screenStatus: Int? = 0
    ) {
        val isOpen = NotificationUtils.areNotificationsEnabled()
        with(mutableMapOf<String, String>()) {
            // A null screenStatus or isPermanent becomes the text "null" through toString, not an
            // empty string.
            this["screen_status"] = screenStatus.toString()
            this["message_id"] = messageId ?: ""
            this["channel_id"] = channelId ?: ""
            this["source"] = source ?: ""
            this["message_type"] = messageType ?: ""
            this["style"] = style ?: ""
            this["are_notify_enabled"] = if (isOpen) "1" else "0"
            // A null Uri gives "null" here, where other null strings give "".
            this["deep_link"] = deeplink.toString()
            this["is_permanent"] = isPermanent.toString()
            this["module_name"] = moduleName
            this["action"] = "click"
            Report.reportShow(pageName, "push", this)
        }
    }

    /**
     * Missing int extras default to 0, so an intent without a notification id clears id 0 below.
     */
    fun doIntent(intent: Intent, callback: ((PushMsgBean) -> Unit)) {
        val notificationId = intent.getIntExtra("extra_notification_id", 0)
        var messageId = intent.getStringExtra("extra_message_id")
        var messageType = intent.getStringExtra("MESSAGE_TYPE")
        val channelId = intent.getStringExtra("extra_channel_id")
        val style = intent.getStringExtra("extra_message_style")
        val screenStatus = intent.getIntExtra("extra_screen_status", 0)
        val source = intent.getStringExtra("extra_source")
        // The permanent notification is never cleared
        val isPermanent = notificationId == MPushShowHelper.PERMANENT_NOTIFICATION_ID
        val deeplink = intent.data
        // Only when the extra id is absent are both id and type replaced from the deep link, e.g.
        // a link with msgId=42 and msg_type=x gives messageId "42"; the type extra is discarded
        // even if present.
        if (messageId == null) {
            messageType = deeplink?.getQueryParameter("msg_type")
            messageId = deeplink?.getQueryParameter("msgId")
        }
        val msgBean = PushMsgBean().apply {
            this.messageId = messageId
            this.type = messageType
            this.style = style
            this.source = source
            // The screen state is stored as triggerSource on the bean passed to the callback.
            this.triggerSource = screenStatus
            this.deeplink = deeplink.toString()
        }
        Logger.d(
            "MPush_",
            "clearNotification，" +
                    " notificationId:$notificationId" +
                    " messageId $messageId" +
                    " messageType $messageType" +
                    " source" + source
        )
        // With no id from either the extra or the link, no click event is sent, but the
        // notification is still cleared and the callback still runs.
        if (messageId != null) {
            addClickMsgEvent(
                messageId,
                channelId,
                source,
                messageType,
                deeplink,
                isPermanent,
                style,
                screenStatus = screenStatus
            )
        }
        // Launched without waiting, so the status write may still be pending when the callback
        // runs.
        updateMsgStatus(messageId)
        if (!isPermanent) {
            MPushShowHelper.clearNotification(notificationId)
        }
        callback.invoke(msgBean)
    }

    /**
     * The Room lookup and update run on the IO dispatcher, and this returns before they finish. A
     * null id or an unknown message changes nothing; otherwise the stored status becomes CLICKED.
     */
    private fun updateMsgStatus(messageId: String?){
        CoroutineScope(Dispatchers.IO).launch {
            messageId?.let {
                MPushRoom.getMsgById(Utils.getApp(), messageId)?.apply {
                    msgStatus = MsgStatus.CLICKED
                    MPushRoom.update(Utils.getApp(), this)
                }
            }
        }
    }
}
