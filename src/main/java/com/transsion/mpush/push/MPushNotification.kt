/*
 * Holds optional app-supplied hooks that change how push notifications are laid out and launched.
 * Builder collects them through chained setters, and build() copies them into a new instance.
 * MNotificationConfig reads layoutParms and isAppForeground from MPush.notification by these same
 * names.
 */
package com.transsion.mpush.push

import android.content.Context
import android.content.Intent
import com.transsion.mpush.bean.PushLayoutParams
import com.transsion.mpush.bean.PushMsgBean

/**
 * Push消息的通知栏自定义
 */
public class MPushNotification {

    companion object {
        /**
         * Each call returns a new, empty Builder.
         */
        fun builder() = Builder()
    }

    class Builder {
        private var smallIcon: Int? = null
        private var layoutParms: ((PushMsgBean) -> PushLayoutParams)? = null
        private var isAppForeground: (() -> Boolean)? = null
        private var launcherIntent: ((Context) -> Intent)? = null
        private var defaultDeeplink: String? = null

        /**
         * Each setter returns this Builder so calls can be chained, and calling a setter again
         * replaces the earlier value.
         */
        fun smallIcon(
            iconId: Int,
        ) = apply {
            smallIcon = iconId
        }

        fun layoutParms(layoutParms: (PushMsgBean) -> PushLayoutParams) =
            apply {
                this.layoutParms = layoutParms
            }

        fun launcherIntent(callback: (Context) -> Intent) =
            apply {
                launcherIntent = callback
            }

        fun isAppForeground(callback: () -> Boolean) =
            apply {
                isAppForeground = callback
            }

        /**
         * Values are copied at this moment, so setters called afterwards don't change the built
         * instance.
         */
        fun build() = MPushNotification().apply {
            this.layoutParms = this@Builder.layoutParms
            this.isAppForeground = this@Builder.isAppForeground
            this.launcherIntent = this@Builder.launcherIntent
            this.defaultDeeplink = this@Builder.defaultDeeplink
            this.smallIcon = this@Builder.smallIcon
        }
    }

    /**
     * Each of these stays null unless set. MNotificationConfig then uses its built-in layout, and
     * isAppForeground reports false.
     * Without a small icon, MPush keeps the one given to setSmallIcon.
     */
    var launcherIntent: ((Context) -> Intent)? = null
    var layoutParms: ((PushMsgBean) -> PushLayoutParams)? = null
    var isAppForeground: (() -> Boolean)? = null
    var defaultDeeplink: String? = null
    var smallIcon: Int? = null
}
