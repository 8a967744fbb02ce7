/*
 * Walks through the steps a host app takes. It initializes utilcodex and gives MPush a launcher
 * intent and a background app. It adds an interceptor that supplies one message and records what
 * is shown, then calls init with the refresh service and asks for a local show. The test waits up
 * to 10 s for pushShow and prints each posted notification's channel, title and text.
 */
package com.transsion.mpush.example

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.transsion.mpush.MPush
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.bean.TriggerSource
import com.transsion.mpush.notification.CustomNotification
import com.transsion.mpush.push.MPushInterceptor
import com.transsion.mpush.push.MPushNotification
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The library's example: a host app under Robolectric that configures MPush, starts it, asks for
 * the day's message and prints the notification posted. Run it with
 * `mvn -B test -Dtest=HostAppExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // In an app, utilcodex's provider in the merged manifest does this at start.
        Utils.init(app)
        var shown: PushMsgBean? = null
        MPush.setNotification(
            MPushNotification.builder()
                .launcherIntent { context -> Intent(context, Application::class.java) }
                .isAppForeground { false }
                .build()
        ).setInterceptor(object : MPushInterceptor {
            override suspend fun loadPushData() = listOf(PushMsgBean().apply {
                messageId = "welcome"
                title = "Welcome"
                desc = "The first message of the day"
                deeplink = "example://open?msgId=welcome"
            })

            // Returning false lets every message through.
            override fun intercept(msgBean: PushMsgBean) = false

            override fun notifyBuilder(msgBean: PushMsgBean, builder: CustomNotification.Builder) = builder

            override fun pushShow(msgBean: PushMsgBean) {
                shown = msgBean
            }
        }).setAppName("Example")
        // true also binds NotificationRefreshService, as an app would at start.
        MPush.init(app, true)
        MPush.localCheckShow(app, TriggerSource.APP_INNER)
        // Once shown is set the loop stops pumping, but it still runs out its 500 rounds doing
        // nothing.
        repeat(500) {
            if (shown == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Nothing is printed when no notification was posted in time, since the example has no
        // assertion.
        for (notification in manager.allNotifications) {
            // "android.title" and "android.text" are the values of Notification.EXTRA_TITLE and
            // Notification.EXTRA_TEXT.
            println(
                "Posted on ${notification.channelId}: ${notification.extras.getString("android.title")}" +
                    " / ${notification.extras.getCharSequence("android.text")}" +
                    " (message ${shown?.messageId}, showCode ${shown?.showCode})"
            )
        }
    }
}
