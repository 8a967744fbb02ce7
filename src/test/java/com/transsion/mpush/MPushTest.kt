/*
 * Checks MPush's public setup. init creates the foreground, background and permanent channels from
 * the local config and binds NotificationRefreshService only when its second argument is true. The
 * chained setters reach the posted notification. notify downloads the image from a local HTTP
 * server, fills both custom layouts and the tap intent, and lets the interceptor veto a message.
 */
package com.transsion.mpush

import android.app.NotificationManager
import android.graphics.Bitmap
import android.widget.FrameLayout
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.transsion.mpush.bean.MsgConfig
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.notification.CustomNotification
import com.transsion.mpush.push.MPushNotification
import com.transsion.mpush.push.MPushShowHelper
import com.transsion.mpush.push.NotificationRefreshService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MPushTest {

    @Test
    fun initCreatesTheThreeChannelsFromTheConfigAndBindsTheRefreshService() {
        val app = TestHost().app
        // With false nothing is bound, while the config set here still shapes the channels of the
        // later init call.
        MPush.setLocalConfig(MsgConfig(floatingWindow = true, ring = false)).init(app, false)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())

        MPush.init(app, true)
        val channels = app.getSystemService(NotificationManager::class.java)!!
            .notificationChannels.associateBy { it.name.toString() }
        // Channels are looked up by their localized names.
        val foreground = channels.getValue(app.getString(R.string.importance_foreground))
        val background = channels.getValue(app.getString(R.string.importance_background))
        // floatingWindow true gives the foreground channel IMPORTANCE_MAX, ring false leaves the
        // background channel silent, and shock keeps its default true, so it vibrates.
        assertEquals(NotificationManager.IMPORTANCE_MAX, foreground.importance)
        assertNull(background.sound)
        assertTrue(background.shouldVibrate())
        assertTrue(channels.containsKey(app.getString(R.string.permanent)))
        // Two init calls leave exactly one binding, and the recorded intent names the service
        // class.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertEquals(
            NotificationRefreshService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className
        )
    }

    @Test
    fun theChainedSettersReachTheShownNotification() {
        // Overriding notifyBuilder lets the host change the builder before posting; the color set
        // here must reach the notification.
        val host = object : TestHost() {
            override fun notifyBuilder(msgBean: PushMsgBean, builder: CustomNotification.Builder) =
                builder.apply { setColor(0xFF336699.toInt()) }
        }
        // This replaces TestHost's setup: the app counts as background, so the message lands on
        // the channel named "_notice_Background". setLocalConfig(null) returns to the MsgConfig
        // defaults.
        MPush.setNotification(MPushNotification.builder().isAppForeground { false }.smallIcon(android.R.drawable.star_on).build())
            .setInterceptor(host)
            .setLocalConfig(null)
            .setAppName("Demo")
        MPush.notify(host.app, TestHost.message("c1"))
        host.pump { host.shown.isNotEmpty() }

        val notification = host.notifications().allNotifications.single()
        // setAppName becomes the ticker text, and the builder's smallIcon becomes the small icon.
        assertEquals("Demo", notification.tickerText)
        assertEquals(android.R.drawable.star_on, notification.smallIcon.resId)
        assertEquals(0xFF336699.toInt(), notification.color)
        assertEquals("_notice_Background", notification.channelId)
    }

    @Test
    fun notifyPostsTheCustomNotificationWithItsImageAndTapIntentUnlessVetoed() {
        val host = TestHost()
        // A 60x40 PNG is served for any path on a port the system picks (port 0), so the image
        // download is real but local.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            // The vetoed message goes first; intercept returns true for it, so only m1 is posted
            // and recorded.
            host.vetoId = "vetoed"
            MPush.notify(host.app, TestHost.message("vetoed"))
            val message = TestHost.message("m1").apply { imageUrl = "http://127.0.0.1:${server.address.port}/m1.png" }
            MPush.notify(host.app, message)
            host.pump { host.shown.isNotEmpty() }
        } finally {
            // The server stops in finally, even when the pump times out.
            server.stop(0)
        }

        assertEquals(1, host.notifications().size())
        // The notification is found under the id that getNotifyId derives from the message id.
        val notification = host.notifications().getNotification(MPushShowHelper.getNotifyId("m1"))
        assertEquals(MPushShowHelper.getChannelId(), notification.channelId)
        assertEquals(200, host.shown.single().showCode)
        // Both the collapsed and the expanded views are inflated into a FrameLayout to read the
        // texts that reached them.
        for (views in listOf(notification.contentView, notification.bigContentView)) {
            val view = views.apply(host.app, FrameLayout(host.app))
            assertEquals("Title m1", view.findViewById<TextView>(R.id.notification_title_tv)!!.text.toString())
            assertEquals("Text m1", view.findViewById<TextView>(R.id.notification_content_tv)!!.text.toString())
        }
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("m1", tap.getStringExtra(MPushShowHelper.EXTRA_MESSAGE_ID))
    }
}
