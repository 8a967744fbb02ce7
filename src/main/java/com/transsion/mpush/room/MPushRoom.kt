/*
 * Keeps the stored push messages in a Room database: every function reaches the DAO through
 * PushMsgDatabase.getInstance and then hands off to it. saveMsgBean replaces the whole table with
 * a new batch and reports each receipt. The newest-message helpers take the first row of a
 * time-descending query. They therefore depend on the receive and show times written through
 * saveMsgBean and update. All functions suspend, so callers need a coroutine.
 */
package com.transsion.mpush.room

import android.content.Context
import com.blankj.utilcode.util.TimeUtils
import com.transsion.mpush.bean.MsgStatus
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.utils.PushReportUtils

object MPushRoom {

    /**
     * 保存消息体
     */
    suspend fun saveMsgBean(context: Context, msgList: MutableList<PushMsgBean>) {
        val db = PushMsgDatabase.getInstance(context)
        val dao = db.msgDao()
        //only deleteAll once
        dao.deleteAll()

        // Because deleteAll ran first, the table ends up holding only this batch; an empty msgList
        // leaves it empty.
        msgList.forEach {
            // Each item is stamped as it is saved, so receive times within one batch can differ by
            // a few milliseconds; msgStatus is reset to INIT.
            it.receiveTime = System.currentTimeMillis()
            it.msgStatus = MsgStatus.INIT
            //save db
            dao.insert(it)

            //addMsgReceiveEvent
            PushReportUtils.addMsgReceiveEvent(it)
        }
    }

    /**
     * 获取最新收到的消息体
     */
    suspend fun getNewestMsgByReceiveTime(context: Context): PushMsgBean? {
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        val list = dao.getAllByReceiveTimeDesc()
        // Rows come sorted by receive_time descending, so index 0 is the latest received; an empty
        // table gives null.
        return if (!list.isNullOrEmpty()) list[0]
        else null
    }

    /**
     * 消息体是否推送过（是否推送过当天的消息）
     */
    suspend fun hasGetMsgToday(context: Context): Boolean {
        // Returns false when nothing is stored or its receiveTime is null; otherwise
        // TimeUtils.isToday compares the timestamp with the current day.
        val recentLite = getNewestMsgByReceiveTime(context)
        //有最近的推送并且是今天收到的
        return if (recentLite?.receiveTime?.let { TimeUtils.isToday(it) } == true) {
            true
        } else false
    }

    /**
     * 获取最新展示的消息体
     */
    suspend fun getNewestMsgByShowTime(context: Context): PushMsgBean? {
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        val list = dao.getAllByShowTimeTimeDesc()
        // Index 0 holds the largest show_time, so it is the most recently shown message; an empty
        // table gives null.
        return if (!list.isNullOrEmpty()) list[0]
        else null
    }

    /**
     * 通过id获取消息体
     */
    suspend fun getMsgById(context: Context, msgId: String): PushMsgBean? {
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        return dao.getItemByMsgId(msgId)
    }

    /**
     * 获取数据库存储的所有消息
     */
    suspend fun getAll(context: Context): MutableList<PushMsgBean>? {
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        return dao.getAll()
    }

    /**
     * 获取数据库存储的所有消息
     */
    suspend fun getAllLocalPush(context: Context): MutableList<PushMsgBean>? {
        // Returns the same rows as getAll, in ascending id order.
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        return dao.getAll()
    }

    /**
     * 更新消息
     */
    suspend fun update(context: Context, msgBean: PushMsgBean) {
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        // Room's @Update finds the row by the bean's primary key, so a bean that is not stored
        // changes nothing.
        return dao.update(msgBean)
    }

    /**
     * 清除db
     */
    suspend fun clear(context: Context) {
        val dao = PushMsgDatabase.getInstance(context).msgDao()
        return dao.deleteAll()
    }
}
