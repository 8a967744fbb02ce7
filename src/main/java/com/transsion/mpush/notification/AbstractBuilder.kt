/*
 * Collects the settings for one status-bar notification in mutable fields, through chainable
 * setters that each return the same instance. AbstractNotification.getBuilder later reads these
 * fields to build the system notification. Fields the setters don't cover, such as the custom
 * RemoteViews, are assigned directly. channelId has no default and must be set before getBuilder
 * runs.
 */
package com.transsion.mpush.notification

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import androidx.annotation.ColorInt
import com.transsion.mpush.R

/**
 * @Description : 通知栏消息构建通知基类
 */
abstract class AbstractBuilder(context: Context, notifyId: Int) {
  var style: Int = 0
  var notifyId: Int
  /**
   * lateinit: if setChannelId has not run when getBuilder reads it, Kotlin throws
   * UninitializedPropertyAccessException.
   */
  lateinit var channelId: String
  var tag: String? = null
  /**
   * When true, getBuilder makes the notification ongoing and forces auto-cancel off, overriding
   * isAutoCancel.
   */
  var isPermanent: Boolean = false //是否常驻通知栏
  var isPlaySound: Boolean = false //是否响铃
  var isShowInLock: Boolean = false //是否锁屏展示
  /**
   * When true, getBuilder raises the priority to PRIORITY_MAX and narrows the alert defaults.
   */
  var isHeadsUp: Boolean = false
  var isOnlyOne: Boolean = false
  var isOngoing: Boolean = false //是否不可删除
  var isAutoCancel: Boolean = false
  /**
   * 0 is not a valid drawable id; getBuilder replaces any value of 0 or below with the package's
   * small logo.
   */
  var smallIcon: Int = 0

  var ticker: String? = null                  //通知栏上小字内容
  var time: Long = 0
  var contentTitle: String? = null
  var contentText: String? = null
  /**
   * Only used by getBuilder when customContentView is null; a custom collapsed view hides it.
   */
  var largeIcon: Bitmap? = null
  var bigPicture: Bitmap? = null
  /**
   * When non-empty, getBuilder applies BigTextStyle after any BigPictureStyle, so the text style
   * wins if both are set.
   */
  var bigText: String? = null
  var groupKey: String? = null
  /**
   * getBuilder applies this only when it is not zero, so 0 leaves the system colour.
   */
  @ColorInt var color: Int = 0

  var fromType: String? = null
  var customHeadsUpContentView: RemoteViews? = null
  var customContentView: RemoteViews? = null
  var customBigContentViewExpanded: RemoteViews? = null
  var contentIntent: PendingIntent? = null
  var deleteIntent: PendingIntent? = null
  var btnIntent: PendingIntent? = null
  var lastPermanentMsgIntent: PendingIntent? = null
  var nextPermanentMsgIntent: PendingIntent? = null
  /**
   * Only matters when customBigContentViewExpanded is set; it then wraps the custom view in
   * DecoratedCustomViewStyle.
   */
  var supportDecoratedCustomViewStyle: Boolean = false

  open fun setGroupKey(groupKey: String?): AbstractBuilder {
    this.groupKey = groupKey
    return this
  }

  open fun setFromType(fromType: String): AbstractBuilder {
    this.fromType = fromType
    return this
  }

  open fun setStyle(style: Int): AbstractBuilder {
    this.style = style
    return this
  }

  /**
   * Runs after the property initializers above, so these values replace their defaults. A new
   * builder therefore auto-cancels, has the package's small logo and decorates custom expanded
   * views. notifyId gets its only value here.
   */
  init {
    this.notifyId = notifyId
    isAutoCancel = true
    smallIcon = R.drawable.push_small_logo
    supportDecoratedCustomViewStyle = true
  }

  open fun setNotifyId(notifyId: Int): AbstractBuilder {
    this.notifyId = notifyId
    return this
  }

  open fun setChannelId(channelId: String): AbstractBuilder {
    this.channelId = channelId
    return this
  }

  open fun setTag(tag: String): AbstractBuilder {
    this.tag = tag
    return this
  }

  open fun setPermanent(permanent: Boolean): AbstractBuilder {
    isPermanent = permanent
    return this
  }


  open fun setOngoing(ongoing: Boolean): AbstractBuilder {
    isOngoing = ongoing
    return this
  }

  open fun setPlaySound(playSound: Boolean): AbstractBuilder {
    isPlaySound = playSound
    return this
  }

  open fun setShowInLock(showInLock: Boolean): AbstractBuilder {
    isShowInLock = showInLock
    return this
  }

  /**
   * -------------------------------------------通知栏别名方法----------------------------------
   */

  open fun setSupportHeadsUp(headsUp: Boolean): AbstractBuilder {
    isHeadsUp = headsUp
    return this
  }

  open fun setOnlyOne(onlyOne: Boolean): AbstractBuilder {
    isOnlyOne = onlyOne
    return this
  }

  open fun setAutoCancel(autoCancel: Boolean): AbstractBuilder {
    isAutoCancel = autoCancel
    return this
  }

  open fun setSmallIcon(smallIcon: Int): AbstractBuilder {
    this.smallIcon = smallIcon
    return this
  }

  /**
   * 大图标
   */
  open fun setLargeIcon(viewId: Int, largeIcon: Bitmap?): AbstractBuilder {
    // Delegates to the single-argument overload, so viewId plays no part in the result.
    return setLargeIcon(largeIcon)
  }

  open fun setLargeIcon(largeIcon: Bitmap?): AbstractBuilder {
    // A null or recycled bitmap is ignored and any earlier icon is kept, because a recycled Bitmap
    // can no longer be drawn.
    if (largeIcon == null || largeIcon.isRecycled) {
      return this
    }
    this.largeIcon = largeIcon
    return this
  }

  /**
   * 用于 [Notification.BigPictureStyle.bigPicture].
   */
  open fun setBigPicture(bigPicture: Bitmap?): AbstractBuilder {
    // Stored as given, null included; a non-null picture makes getBuilder apply BigPictureStyle.
    this.bigPicture = bigPicture
    return this
  }

  /**
   * 用于 [Notification.tickerText].
   */
  open fun setTicker(ticker: String?): AbstractBuilder {
    this.ticker = ticker
    return this
  }

  /**
   * 用于通知标题.
   */
  open fun setContentTitle(title: String?): AbstractBuilder {
    contentTitle = title
    return this
  }

  /**
   * 用于 [Notification.when].
   */
  open fun setTime(time: Long): AbstractBuilder {
    // Passed to setWhen, but getBuilder also calls setShowWhen(false), so the time is not
    // displayed.
    this.time = time
    return this
  }

  /**
   * 用于 [Notification.color].
   */
  open fun setColor(color: Int): AbstractBuilder {
    this.color = color
    return this
  }

  /**
   * 用于通知内容.
   */
  open fun setContentText(text: String?): AbstractBuilder {
    contentText = text
    return this
  }

  /**
   * 用于 [PendingIntent].
   */
  open fun setContentIntent(contentIntent: PendingIntent?): AbstractBuilder {
    this.contentIntent = contentIntent
    return this
  }

  /**
   * 用于 [PendingIntent].
   */
  open fun setDeleteIntent(deleteIntent: PendingIntent?): AbstractBuilder {
    this.deleteIntent = deleteIntent
    return this
  }

  /**
   * 用于监听自定义View点击
   */
  open fun setBtnIntent(btnIntent: PendingIntent?): AbstractBuilder {
    this.btnIntent = btnIntent
    return this
  }
}
