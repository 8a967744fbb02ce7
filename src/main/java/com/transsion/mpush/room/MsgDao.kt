/*
 * Declares the Room queries on the MSG table that MPushRoom uses, and Room generates their
 * implementation. Reads return rows by id, by message_id or type, or sorted by receive or show
 * time. Inserts overwrite any row with a clashing key. Deletes can clear everything, one type, one
 * entity or one message_id.
 */
package com.transsion.mpush.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.transsion.mpush.bean.PushMsgBean

@Dao
interface MsgDao {
    @Query("SELECT * FROM MSG ORDER BY id ASC")
    suspend fun getAll(): MutableList<PushMsgBean>

    /**
     * A message_id that matches no row gives null; if several rows match, Room returns the first.
     */
    @Query("SELECT * FROM MSG WHERE message_id = :msgId")
    suspend fun getItemByMsgId(msgId: String): PushMsgBean?

    @Query("SELECT * FROM MSG WHERE type = :type ORDER BY id ASC")
    suspend fun getItemByMsgType(type: String): MutableList<PushMsgBean>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(msgBean: PushMsgBean)

    /**
     * Descending order lets callers take index 0 as the newest received message.
     */
    @Query("SELECT * FROM MSG ORDER BY receive_time DESC")
    suspend fun getAllByReceiveTimeDesc(): MutableList<PushMsgBean>?

    @Query("SELECT * FROM MSG ORDER BY show_time DESC")
    suspend fun getAllByShowTimeTimeDesc(): MutableList<PushMsgBean>?

    @Update
    suspend fun update(msgBean: PushMsgBean)

    @Query("DELETE FROM MSG")
    suspend fun deleteAll()

    /**
     * This overloads the unfiltered deleteAll and is picked by passing an Int type.
     */
    @Query("DELETE FROM MSG WHERE type = :type")
    suspend fun deleteAll(type: Int)

    @Delete
    suspend fun deleteItem(msgBean: PushMsgBean)

    @Query("DELETE FROM MSG WHERE message_id = :msgId")
    suspend fun deleteItemByMsgId(msgId: String)
}
