/*
 * Turns the fields of a builder of type T into a NotificationCompat.Builder. getBuilder reads
 * parentBuilder, first repairs a missing small icon, then applies content, styles, alert defaults
 * and priority in a fixed order. Later steps override earlier ones, for example setStyle and
 * setDefaults. The result is returned unbuilt, so the caller builds and posts it.
 */
package com.transsion.mpush.notification

import android.app.Notification
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.transsion.mpush.MPush
import com.transsion.mpush.R

/**
 * @Description : 通知栏通知基类
 */
abstract class AbstractNotification<T : AbstractBuilder> {

  var parentBuilder: T

  constructor(parentBuilder: T) {
    this.parentBuilder = parentBuilder
  }

  private fun checkParam(builder: AbstractBuilder) {
    if (builder.smallIcon <= 0) {
      throw RuntimeException("smallIcon must set values")
    }
  }

  fun getBuilder(context: Context): NotificationCompat.Builder {
    // The fallback is written back into parentBuilder, so it persists for later calls.
    if (parentBuilder.smallIcon <= 0) {
      val isDebug = false
      if (isDebug) {
        throw RuntimeException("smallIcon must set values")
      } else {
        parentBuilder.smallIcon = R.drawable.push_small_logo
      }
    }
    // Reads the lateinit channelId here, so an unset channel fails at this point.
    val builder = NotificationCompat.Builder(context, parentBuilder.channelId)
        .setWhen(parentBuilder.time)
        .setShowWhen(false)
        .setSmallIcon(parentBuilder.smallIcon)
        .setAutoCancel(parentBuilder.isAutoCancel)
        .setContentTitle(parentBuilder.contentTitle)
        .setContentText(parentBuilder.contentText)
        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
    if (parentBuilder.color != 0) {
      builder.setColor(parentBuilder.color)
    }
    // The custom collapsed view takes precedence. With both it and largeIcon set, only the custom
    // view is applied and the large icon is dropped.
    if (parentBuilder.customContentView != null) {
      builder.setCustomContentView(parentBuilder.customContentView) //自定义折叠式布局
    } else if (parentBuilder.largeIcon != null) {
      builder.setLargeIcon(parentBuilder.largeIcon) //设置大图标
    }
    if (parentBuilder.customBigContentViewExpanded != null) {
      builder.setCustomBigContentView(parentBuilder.customBigContentViewExpanded) //自定义展开式布局
      if (parentBuilder.supportDecoratedCustomViewStyle) {
        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
      }
    }
    // Each setStyle replaces the previous style, so the order is Decorated, then BigPicture, then
    // BigText. With a bigPicture and a non-empty bigText, BigTextStyle is the one kept.
    if (parentBuilder.bigPicture != null) {
      val style = NotificationCompat.BigPictureStyle()
          .setBigContentTitle(parentBuilder.contentTitle)
          .bigPicture(parentBuilder.bigPicture)
          .setSummaryText(parentBuilder.contentText)
      builder.setStyle(style)
    }
    if (!TextUtils.isEmpty(parentBuilder.bigText)) {
      val style = NotificationCompat.BigTextStyle()
          .setBigContentTitle(parentBuilder.contentTitle)
          .bigText(parentBuilder.bigText)
          .setSummaryText(MPush.appName) //标签
      builder.setStyle(style)
    }
    builder.setContentIntent(parentBuilder.contentIntent)
    builder.setTicker(MPush.appName)
    builder.setChannelId(parentBuilder.channelId)
    // isPlaySound true gives sound only, while false gives DEFAULT_ALL (sound, vibration, lights).
    // Both may be overridden below in the heads-up branches.
    builder.setDefaults(if (parentBuilder.isPlaySound) Notification.DEFAULT_SOUND else Notification.DEFAULT_ALL)
    if (parentBuilder.isShowInLock) {
      builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }
    // Permanent notifications ignore isAutoCancel and always get autoCancel false.
    if (parentBuilder.isPermanent) {
      builder.setOngoing(true) //不可删除
          .setAutoCancel(false)
          .setOnlyAlertOnce(true)
      if (parentBuilder.isHeadsUp) {
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        // Clears all defaults only on API 26 and above; older versions keep the value set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder.setDefaults(0)
        }
      }
    } else {
      builder.setOngoing(false) //可删除
          .setAutoCancel(parentBuilder.isAutoCancel)
          .setOnlyAlertOnce(true)
      // A non-permanent heads-up gets maximum priority and sound-only defaults; otherwise the
      // priority is PRIORITY_HIGH.
      if (parentBuilder.isHeadsUp) {
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setDefaults(Notification.DEFAULT_SOUND)
      } else {
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
      }
    }
    // A non-empty key puts the notification in that group as a child, never as the group summary.
    if (!TextUtils.isEmpty(parentBuilder.groupKey)) {
      builder.setGroupSummary(false)
      builder.setGroup(parentBuilder.groupKey)
    }
    return builder
  }
}
