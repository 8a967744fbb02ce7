/*
 * Drives the local show path end to end through TestHost. localCheckShow loads the day's batch
 * once and shows one stored message per call. A tap intent given to PushReportUtils.doIntent
 * reports the click, marks the message CLICKED and cancels its notification. clearNotification and
 * doIntent cancel notifications by id but leave the permanent one. Each step waits with host.pump,
 * because the library does its work in coroutines.
 */
package com.transsion.mpush

import android.app.Notification
import android.content.Intent
import com.transsion.mpush.bean.MsgStatus
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.bean.TriggerSource
import com.transsion.mpush.push.MPushShowHelper
import com.transsion.mpush.room.MPushRoom
import com.transsion.mpush.utils.PushReportUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LocalShowTest {

    @Test
    fun localCheckShowLoadsTheDayOnceAndShowsEachMessageOnce() {
        val host = TestHost(listOf(TestHost.message("a"), TestHost.message("b")))
        // The first call fetches a and b, stores both and shows only a; the SCREEN_ON trigger is
        // what sets hasScreenOn.
        MPush.localCheckShow(host.app, TriggerSource.SCREEN_ON)
        host.pump { host.shown.size == 1 }
        val stored = runBlocking { MPushRoom.getAll(host.app)!! }
        assertEquals(listOf("a", "b"), stored.map { it.messageId })
        assertEquals(listOf(MsgStatus.SHOWED, MsgStatus.INIT), stored.map { it.msgStatus })
        assertTrue(stored[0].hasScreenOn)

        // The second call shows b. The third finds no INIT message, so after a fixed 1 s pump
        // exactly two messages are shown and posted. The store still holds two rows, since today's
        // batch is not fetched again.
        MPush.localCheckShow(host.app, TriggerSource.APP_INNER)
        host.pump { host.shown.size == 2 }
        MPush.localCheckShow(host.app, TriggerSource.APP_INNER)
        host.pump()
        assertEquals(listOf("a", "b"), host.shown.map { it.messageId })
        assertEquals(2, host.notifications().size())
        assertEquals(2, runBlocking { MPushRoom.getAll(host.app)!!.size })
    }

    @Test
    fun aTapReportsTheClickMarksTheMessageClickedAndClearsTheNotification() {
        val host = TestHost(listOf(TestHost.message("t")))
        MPush.localCheckShow(host.app, TriggerSource.APP_INNER)
        host.pump { host.shown.isNotEmpty() }
        // savedIntent is the Intent inside the notification's PendingIntent, that is, what a tap
        // would deliver.
        val tap = shadowOf(host.notifications().allNotifications.single().contentIntent).savedIntent
        // Clearing the log first leaves only this click's Report line to count.
        ShadowLog.clear()
        var clicked: PushMsgBean? = null
        PushReportUtils.doIntent(tap) { clicked = it }
        // The status is written asynchronously, so the test waits for CLICKED before asserting.
        host.pump { runBlocking { MPushRoom.getMsgById(host.app, "t")!!.msgStatus } == MsgStatus.CLICKED }

        assertEquals("t", clicked!!.messageId)
        assertEquals(MsgStatus.CLICKED, runBlocking { MPushRoom.getMsgById(host.app, "t")!!.msgStatus })
        assertEquals(0, host.notifications().size())
        val click = ShadowLog.getLogsForTag("Report").single().msg
        // The Report stub logs the params as one line; the click carries the message id and the
        // channel id.
        assertTrue(click, click.contains("message_id=t") && click.contains("channel_id=${MPushShowHelper.getChannelId()}"))

        // An intent with no extras and no deeplink still reaches the callback, and reports no click.
        ShadowLog.clear()
        var empty: PushMsgBean? = null
        PushReportUtils.doIntent(Intent()) { empty = it }
        assertNull(empty!!.messageId)
        assertTrue(ShadowLog.getLogsForTag("Report").isEmpty())
    }

    @Test
    fun clearNotificationCancelsAnIdButATapKeepsThePermanentOne() {
        val host = TestHost()
        val manager = host.app.getSystemService(android.app.NotificationManager::class.java)!!
        // Channel "any" and id 5 are arbitrary; only the permanent id has a meaning.
        val notification = Notification.Builder(host.app, "any").setSmallIcon(R.drawable.push_small_logo).build()
        manager.notify(5, notification)
        manager.notify(MPushShowHelper.PERMANENT_NOTIFICATION_ID, notification)

        // Id 5 is cancelled directly, while a tap carrying the permanent id must leave that
        // notification posted, so exactly one remains.
        MPushShowHelper.clearNotification(5)
        PushReportUtils.doIntent(
            Intent().putExtra(MPushShowHelper.EXTRA_NOTIFICATION_ID, MPushShowHelper.PERMANENT_NOTIFICATION_ID)
        ) {}
        assertNull(host.notifications().getNotification(5))
        assertEquals(1, host.notifications().size())
    }
}
