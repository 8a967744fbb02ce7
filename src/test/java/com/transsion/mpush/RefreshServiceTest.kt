/*
 * Checks NotificationRefreshService's receiver under Robolectric. A connectivity broadcast flagged
 * with no connectivity shows nothing, a user-present broadcast shows the stored message, and
 * onDestroy unregisters the receiver. A second test checks that the keyguard state at notify time
 * is written into the tap intent as the screen status.
 */
package com.transsion.mpush

import android.app.KeyguardManager
import android.content.Intent
import android.net.ConnectivityManager
import com.transsion.mpush.push.MPushShowHelper
import com.transsion.mpush.push.NotificationRefreshService
import com.transsion.mpush.room.MPushRoom
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshServiceTest {

    @Test
    fun theServiceShowsAMessageOnUnlockWithItsTriggerSourceButNotWithoutNetwork() {
        val host = TestHost(listOf(TestHost.message("u")))
        // setupService runs onCreate, which registers the receiver that the broadcasts below
        // reach.
        val service = Robolectric.setupService(NotificationRefreshService::class.java)
        host.app.sendBroadcast(
            Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
        )
        // A fixed 1 s pump, since nothing is expected to appear.
        host.pump()
        assertEquals(0, host.notifications().size())

        host.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        host.pump { host.shown.isNotEmpty() }
        assertEquals(1, host.notifications().size())
        // The UNLOCK trigger leaves the stored message with forceShow set.
        assertTrue(runBlocking { MPushRoom.getMsgById(host.app, "u")!!.forceShow })

        service.onDestroy()
        assertTrue(shadowOf(host.app).registeredReceivers.isEmpty())
    }

    @Test
    fun theScreenStatusReachesTheTapIntent() {
        val host = TestHost()
        // A locked keyguard at the first notify gives status 1, and an unlocked one at the second
        // gives 2, the values getScreenAndLockState returns with the screen interactive.
        shadowOf(host.app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        MPush.notify(host.app, TestHost.message("locked"))
        host.pump { host.shown.size == 1 }
        shadowOf(host.app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(false)
        MPush.notify(host.app, TestHost.message("unlocked"))
        host.pump { host.shown.size == 2 }

        val status = listOf("locked", "unlocked").map {
            val notification = host.notifications().getNotification(MPushShowHelper.getNotifyId(it))
            // -1 would show that the extra was missing.
            shadowOf(notification.contentIntent).savedIntent.getIntExtra(MPushShowHelper.EXTRA_SCREEN_STATUS, -1)
        }
        assertEquals(listOf(1, 2), status)
    }
}
