/*
 * Checks MPushRoom as a store. A second saveMsgBean replaces the earlier batch, and getAll keeps
 * the saved order. The newest-by-receive and newest-by-show lookups can pick different rows.
 * hasGetMsgToday turns true after a save, and clear empties the store.
 */
package com.transsion.mpush

import com.transsion.mpush.bean.MsgStatus
import com.transsion.mpush.room.MPushRoom
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MPushRoomTest {

    @Test
    fun theStoreKeepsOneBatchAndFindsTheNewestByReceiveAndByShowTime() = runBlocking {
        val app = TestHost().app
        assertFalse(MPushRoom.hasGetMsgToday(app))
        MPushRoom.saveMsgBean(app, mutableListOf(TestHost.message("old")))
        // Saving 1 and 2 after old drops old, as getAll later shows.
        MPushRoom.saveMsgBean(app, mutableListOf(TestHost.message("1"), TestHost.message("2")))
        // Message 1 is received 1000 ms before 2 but is the only one with a show time, so it is
        // the newest shown while 2 is the newest received.
        val first = MPushRoom.getMsgById(app, "1")!!.apply {
            receiveTime = receiveTime!! - 1000
            msgStatus = MsgStatus.SHOWED
            showTime = System.currentTimeMillis()
        }
        MPushRoom.update(app, first)

        assertEquals(listOf("1", "2"), MPushRoom.getAll(app)!!.map { it.messageId })
        assertEquals("1", MPushRoom.getNewestMsgByShowTime(app)!!.messageId)
        assertEquals("2", MPushRoom.getNewestMsgByReceiveTime(app)!!.messageId)
        assertTrue(MPushRoom.hasGetMsgToday(app))
        MPushRoom.clear(app)
        assertNull(MPushRoom.getNewestMsgByReceiveTime(app))
    }
}
