/*
 * Holds one pushed message as a Room row in table msg, and the class is declared Parcelable
 * through Parcelize. Room keeps every ColumnInfo field. The two Ignore fields live only in memory,
 * so a row read back from the database has both at their default of -1.
 */
package com.transsion.mpush.bean

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * @Description : 数据
 */
@Keep
@Parcelize
@Entity(tableName = "msg")
class PushMsgBean : Parcelable {
  /**
   * With autoGenerate, Room assigns the key on insert when id is still 0, so a new message should
   * keep the default.
   */
  @PrimaryKey(autoGenerate = true)
  var id: Int = 0

  @ColumnInfo(name = "message_id")
  var messageId: String? = null //消息id

  @ColumnInfo(name = "deep_link")
  var deeplink: String? = null //消息深度跳转

  @ColumnInfo
  var desc: String? = null //文字描述

  @ColumnInfo
  var imageUrl: String? = null

  @ColumnInfo
  var source: String? = null

  @ColumnInfo
  var style: String? = null

  @ColumnInfo
  var title: String? = null //标题

  @ColumnInfo
  var titleEx: String? = null //标题扩展

  @ColumnInfo
  var type: String? = null

  @ColumnInfo(name = "receive_time")
  var receiveTime: Long? = 0L //数据接收时间

  /**
   * A new message starts in the INIT state until code changes it.
   */
  @ColumnInfo
  var msgStatus: Int = MsgStatus.INIT //消息状态

  @ColumnInfo(name = "show_time")
  var showTime: Long? = 0L //消息展示时间

  @ColumnInfo
  var forceShow: Boolean = false //是否强制展示

  @ColumnInfo
  var hasScreenOn: Boolean = false

  @ColumnInfo
  var builtIn: Boolean = false //是否内置广告

  @ColumnInfo
  var isRefresh: Boolean = false //是否刷新数据

  @ColumnInfo
  var groupKey: String? = null //数据分组key

  //本地字段
  @Ignore
  var triggerSource: Int = -1 //触发源

  /**
   * Not stored, so it stays -1 until set and is -1 again after every reload from the database.
   */
  @Ignore
  var showCode: Int = -1 //展示结果
}
