/*
 * Turns a push message into a posted system notification, then records and reports the display.
 * pushShow runs on a new IO coroutine and goes in this order: derive an id from the message id,
 * load the image, build the tap PendingIntent with tracking extras, and pick a standard builder or
 * a custom RemoteViews builder. It then posts the notification on the main dispatcher, marks the
 * bean shown, saves it through MPushRoom, sets its show code, reports exposure, sends a local
 * broadcast and calls the interceptor. The message bean is the shared state: loadBitmap and the
 * later steps each write fields on it.
 */
package com.transsion.mpush.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tn.lib.logger.Logger
import com.transsion.mpush.MPush
import com.transsion.mpush.R
import com.transsion.mpush.bean.MsgShowCode
import com.transsion.mpush.bean.MsgStatus
import com.transsion.mpush.bean.PushLayoutParams
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.bean.TriggerSource
import com.transsion.mpush.notification.CustomNotification
import com.transsion.mpush.notification.StandardNotification
import com.transsion.mpush.room.MPushRoom
import com.transsion.mpush.utils.BitmapRoundUtils
import com.transsion.mpush.utils.MNotificationUtils
import com.transsion.mpush.utils.PushReportUtils
import com.transsion.mpush.utils.ScreenStateHelper

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * 处理推送消息展示
 */
object MPushShowHelper {

    /**
     * Log tag for this object's Log and Logger calls; loadBitmap's Glide callbacks log under the
     * literal "MPush" instead.
     */
    const val TAG = "MPush_"

    /**
     * Extra keys that getLaunchIntent writes into the tap intent; any code that reads that intent
     * must use these exact strings.
     */
    const val EXTRA_NOTIFICATION_ID = "extra_notification_id"

    const val EXTRA_NOTIFICATION_GROUP_TAG = "extra_notification_group_tag"

    const val EXTRA_MESSAGE_ID = "extra_message_id"
    const val EXTRA_CHANNEL_ID = "extra_channel_id"

    const val EXTRA_MESSAGE_STYLE = "extra_message_style"

    const val EXTRA_SCREEN_STATUS = "extra_screen_status"

    const val EXTRA_SOURCE = "extra_source"

    /**
     * Unlike the other keys, this one has no "extra_" prefix, so readers must look up
     * "MESSAGE_TYPE" literally.
     */
    const val EXTRA_MESSAGE_TYPE = "MESSAGE_TYPE"

    const val PERMANENT_NOTIFICATION_ID = 111

    /**
     * Returns at once without waiting for the work. The coroutine scope is created per call and is
     * not tied to any lifecycle, so the work continues even if the caller goes away.
     */
    fun pushShow(context: Context, msgBean: PushMsgBean) {
        CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "pushShow id:${msgBean.messageId}")
            // The same messageId always gives the same id, so showing a message again replaces its
            // earlier notification and reuses its PendingIntent request code.
            val notifyId = getNotifyId(msgBean.messageId)
            // 获取Layout布局等尺寸信息
            val layoutConfig = MNotificationConfig.layoutConfig(msgBean)
            // An exImgW of 0 means no expanded image width is set, so the collapsed width is used.
            // For example, exImgW 0 and imgW 200 load at 200; exImgW 600 loads at 600.
            val imgW = if (layoutConfig.exImgW == 0) layoutConfig.imgW else layoutConfig.exImgW
            val bitmap = loadBitmap(context, msgBean, imgW)
            val pendingIntent = getLaunchIntent(context, notifyId, msgBean)
            // The standard system layout is used on API 24 and below, or when layoutConfig has no
            // custom collapsed layout (layoutId 0).
            val notificationBuilder =
                if (isOsLQtoM() || layoutConfig.layoutId == 0) { // Android 7.0 及以下或无自定义布局
                    buildStandardBuilder(context, notifyId, msgBean, bitmap, pendingIntent)
                } else {
                    buildNotificationBuilder(
                        context,
                        notifyId,
                        msgBean,
                        bitmap,
                        pendingIntent,
                        layoutConfig,
                    )
                }
            // This is read while still on IO. A missing notification config counts as background.
            // Only notify uses the value, for the pre-O heads-up settings.
            val isAppForeground = MPush.notification?.isAppForeground?.invoke() ?: false
            // The post happens on the main thread. The bookkeeping below runs only after it
            // returns, so showTime is taken after posting.
            withContext(Dispatchers.Main) {
                Log.d(
                    TAG,
                    "pushShow- notify id:${msgBean.messageId}",
                )
                notify(context, notificationBuilder, notifyId, isAppForeground)
            }
            // 展示信息更新
            updateShowTime(msgBean)
            MPushRoom.update(context, msgBean)
            // 展示结果码
            msgBean.showCode = if (!NotificationUtils.areNotificationsEnabled()) {
                MsgShowCode.STATUS_NOTIFY_CLOSE.toInt()
            } else {
                if (bitmap == null) {
                    MsgShowCode.STATUS_IMG_ERROR.toInt()
                } else MsgShowCode.STATUS_OK.toInt()
            }
            // 通知曝光上报
            PushReportUtils.addMsgExposureEvent(
                msgBean,
                MNotificationUtils.getChannelId(MNotificationConfig.isAppForeground()),
            )
            // 发送广播通知到最新消息
            sendNewNotificationMessage(context, msgBean)
            // The interceptor is called last, after the bean has its final status, show time and
            // show code.
            MPush.interceptor?.pushShow(msgBean)
        }
    }

    /**
     * 发送广播通知到最新消息页面
     */
    fun sendNewNotificationMessage(context: Context, msgBean: PushMsgBean) {
        // Only fresh messages are broadcast. Nothing is sent when autoTop is off or when the bean
        // is marked as a refresh.
        if (!MPush.autoTop || msgBean.isRefresh) {
            return
        }
        // setAction replaces the package-name action passed to the constructor, so receivers must
        // filter on "ACTION_NEW_MESSAGE". LocalBroadcastManager delivers only within this process.
        val intent = Intent(context.packageName)
        intent.setAction("ACTION_NEW_MESSAGE")
        intent.putExtra("newMsg", msgBean)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * 加载图片资源
     * @param context
     * @param msgBean
     * @param width 在自定义layout的情况下，width大小自适应 expandLayout.width 大小
     */
    suspend fun loadBitmap(
        context: Context,
        msgBean: PushMsgBean,
        width: Int = 0,
    ): Bitmap? {
        // A null or empty URL returns null without suspending. pushShow then records
        // STATUS_IMG_ERROR, provided notifications are enabled.
        val imgUrl = msgBean.imageUrl
        if (imgUrl.isNullOrEmpty()) return null
        // 创建协程挂起点
        return suspendCoroutine { continuation ->
            // 本地图片
            if (msgBean.builtIn) {
                // For built-in messages imageUrl is an asset path. The image is decoded at full
                // size, and a missing asset or a null decode result resumes with null.
                val resource = try {
                    context.assets.open(imgUrl).use { BitmapFactory.decodeStream(it) }
                } catch (_: IOException) {
                    null
                }
                // A missing asset and a failed decode both resume with null.
                continuation.resume(resource)
                return@suspendCoroutine
            }
            // Non-positive widths fall back to the screen width, and larger widths are capped at
            // it. On a 1080px screen, 0 becomes 1080, 600 stays 600 and 2000 becomes 1080.
            val imgWidth = if (width <= 0) {
                ScreenUtils.getScreenWidth()
            } else width.coerceAtMost(ScreenUtils.getScreenWidth())
            // 网络图片
            val newUrl = MNotificationUtils.resizeUrl(imgUrl, imgWidth)
            // The target uses CustomTarget's default size, so Glide decodes the image at its
            // original size, and the width limit comes only from the resized URL.
            // DiskCacheStrategy.DATA caches the fetched source bytes under that resized URL.
            Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.DATA)
                .load(newUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        Logger.d("MPush", "pushMsg show onSuccess:${msgBean.imageUrl}")
                        continuation.resume(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // Sets the error code on the bean right away. pushShow later recomputes
                        // showCode from the null result.
                        msgBean.showCode = MsgShowCode.STATUS_IMG_ERROR.toInt()
                        Logger.d("MPush", "pushMsg show onLoadFailed- :${msgBean.imageUrl}")
                        // 加载失败，resume
                        continuation.resume(null)
                    }
                })
        }
    }


    /**
     * 构建通知栏builder
     */
    private fun buildNotificationBuilder(
        context: Context,
        notifyId: Int,
        msgBean: PushMsgBean,
        contentBitmap: Bitmap?,
        contentPendingIntent: PendingIntent?,
        layoutParams: PushLayoutParams,
    ): NotificationCompat.Builder {

        // getNotifyBuilder swaps in the bundled vertical layouts for any layout id that is 0.
        val builder = getNotifyBuilder(context, notifyId, layoutParams)
        // A failed load falls back to layoutParams.defaultImgRes. If that also decodes to null,
        // the else branch clears both image views.
        val bitmap = contentBitmap ?: getDefaultBitmap(layoutParams.defaultImgRes)
        builder.setSupportHeadsUp(true)
        // Leading newlines are trimmed from the titles. The expanded title prefers titleEx and
        // falls back to the collapsed title when titleEx is null or empty.
        val smallTitle = msgBean.title?.trimStart('\n')
        val bigTitle = if (msgBean.titleEx.isNullOrEmpty()) {
            smallTitle
        } else msgBean.titleEx?.trimStart('\n')

        builder.setContentTitle(layoutParams.titleId, smallTitle)
            .setText(layoutParams.desId, msgBean.desc)
            .setBigCustomViewText(layoutParams.exTitleId, bigTitle)
            .setBigCustomViewText(layoutParams.exDesId, msgBean.desc?.trimStart('\n'))
            .setChannelId(getChannelId())
            .setSmallIcon(MPush.smallIcon)
            .setGroupKey(msgBean.groupKey)
            .setContentIntent(contentPendingIntent)
            .setTime(System.currentTimeMillis())

        // A recycled bitmap cannot be drawn into RemoteViews, so it is handled like a missing
        // image.
        if (bitmap != null && !bitmap.isRecycled) {
            val smallBitmap =
                resizeBitmap(
                    context,
                    bitmap,
                    layoutParams.imgW,
                    layoutParams.imgH,
                    layoutParams.radius,
                )
            // 自定义layout，非系统固定
            builder.customContentView?.setImageViewBitmap(layoutParams.imgId, smallBitmap)

            // The expanded view gets its own copy, scaled to the exImgW/exImgH size and exRadius,
            // separate from the collapsed copy.
            builder.setBigCustomViewIcon(
                layoutParams.exImgId,
                resizeBitmap(
                    context,
                    bitmap,
                    layoutParams.exImgW,
                    layoutParams.exImgH,
                    layoutParams.exRadius,
                ),
            )
        } else {
            builder.setLargeIcon(layoutParams.imgId, null)
            builder.setBigCustomViewIcon(layoutParams.exImgId, null)
        }
        // An interceptor may return a replacement builder. Whichever builder results is built and
        // then converted to a NotificationCompat.Builder.
        return (MPush.interceptor?.notifyBuilder(msgBean, builder) ?: builder)
            .build()
            .getBuilder(context)
    }

    /**
     * 返回系统标准的通知样式builder
     */
    private fun buildStandardBuilder(
        context: Context,
        notifyId: Int,
        msgBean: PushMsgBean,
        bitmap: Bitmap?,
        contentPendingIntent: PendingIntent?,
    ): NotificationCompat.Builder {
        // The standard path shows only a title, text and an optional large icon, without any
        // custom layout sizes.
        val builder = StandardNotification.Builder(context, notifyId)
        builder.setChannelId(getChannelId())
            .setSmallIcon(MPush.smallIcon)
            .setGroupKey(msgBean.groupKey)
            .setContentTitle(msgBean.title?.trimStart('\n'))
            .setContentText(msgBean.desc?.trimStart('\n'))
            .setContentIntent(contentPendingIntent)
        if (bitmap != null && !bitmap.isRecycled) {
            // The icon is a 36dp square. At a density of 3.0 this is 108×108 px, center-cropped
            // with rounded corners.
            val imgSize = SizeUtils.dp2px(36f)
            val roundedBitmap =
                BitmapRoundUtils.centerCropRoundedCorners(
                    context,
                    bitmap,
                    imgSize,
                    imgSize,
                    false,
                )
            builder.setLargeIcon(roundedBitmap)
        } else {
            builder.setLargeIcon(null)
        }
        return builder.build().getBuilder(context)
    }

    /**
     * 返回默认的bitmap
     */
    private fun getDefaultBitmap(resId: Int): Bitmap? {
        // Catching Throwable also covers OutOfMemoryError and invalid resource ids. decodeResource
        // itself returns null for data it cannot decode.
        return try {
            BitmapFactory.decodeResource(Utils.getApp().resources, resId)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * push message
     */
    fun notify(
        context: Context,
        builder: NotificationCompat.Builder,
        notifyId: Int,
        isAppForeground: Boolean,
    ): Notification? {
        // If the NotificationManager service is unavailable, nothing is posted and null is
        // returned.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return null
        val notification = builder.build()
        // Before Android O there are no channels, so heads-up behaviour depends on settings on
        // each notification. On O and later the channel's importance decides it. The vibrate
        // pattern is 0 ms delay, 300 ms on, 100 ms off, 300 ms on. Assigning flags replaces any
        // flags the builder had set.
        if (isAppForeground && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification.visibility = Notification.VISIBILITY_PUBLIC;
            notification.priority = Notification.PRIORITY_HIGH
            notification.vibrate = longArrayOf(0, 300, 100, 300)
            notification.defaults = Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE;
            notification.flags = Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_AUTO_CANCEL
        }
        // Posting with an id that is already showing updates that notification in place.
        notificationManager.notify(notifyId, notification)
        return notification
    }

    /**
     * 自定义的样式 notification builder
     */
    fun getNotifyBuilder(
        context: Context,
        notifyId: Int,
        layoutParms: PushLayoutParams,
    ): CustomNotification.Builder {
        // A layout id of 0 means none is configured.
        val exLayoutId =
            if (layoutParms.expandLayoutId != 0) {
                layoutParms.expandLayoutId
            } else
                R.layout.push_notification_normal_vertical_big
        val smallLayoutId =
            if (layoutParms.layoutId != 0) layoutParms.layoutId
            else R.layout.push_notification_normal_vertical_small
        return CustomNotification.Builder(
            context,
            notifyId,
            smallLayoutId,
            exLayoutId,
        )
    }


    /**
     * 通知的埋点上报数据携带
     */
    fun getLaunchIntent(
        context: Context,
        notifyId: Int,
        msgBean: PushMsgBean,
        ): PendingIntent? {
        // With no notification config or no launcher intent, null is returned, and the builders
        // then set no tap action.
        val mNotification = MPush.notification ?: return null
        val intent = mNotification.launcherIntent?.invoke(context) ?: return null
        // 通知ID
        intent.putExtra(EXTRA_NOTIFICATION_ID, notifyId)
        // 消息来源
        intent.putExtra(EXTRA_SOURCE, msgBean.source)
        // 消息类型type
        intent.putExtra(EXTRA_MESSAGE_TYPE, msgBean.type)
        // 消息id
        intent.putExtra(EXTRA_MESSAGE_ID, msgBean.messageId)
        // 消息样式
        intent.putExtra(EXTRA_MESSAGE_STYLE, msgBean.style)
        // 渠道id
        intent.putExtra(EXTRA_CHANNEL_ID, getChannelId())
        // 锁屏状态
        val screenAndLockState = ScreenStateHelper.getScreenAndLockState()
        intent.putExtra(EXTRA_SCREEN_STATUS, screenAndLockState)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.setAction(Intent.ACTION_VIEW)
        // The message's own deeplink wins. defaultDeeplink is used only when the message's
        // deeplink is null.
        val newDeeplink = msgBean.deeplink ?: mNotification.defaultDeeplink
        intent.setData(Uri.parse(newDeeplink))
        // The request code is notifyId, so each notification gets its own PendingIntent. Reusing
        // an id with FLAG_UPDATE_CURRENT replaces that intent's extras. FLAG_IMMUTABLE exists only
        // from API 23, hence the version check.
        var flag = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag or PendingIntent.FLAG_IMMUTABLE
        }
        val pendingIntent = PendingIntent.getActivity(context, notifyId, intent, flag)
        return pendingIntent
    }

    /***
     * 等比例裁剪图片
     */
    fun resizeBitmap(
        context: Context,
        contentBitmap: Bitmap,
        imgW: Int,
        imgH: Int,
        radius: Int,
    ): Bitmap {
        val bitmap =
            BitmapRoundUtils.scaleRoundedCorners(
                context,
                contentBitmap,
                imgW,
                imgH,
                false,
                radius,
            )
        // If scaling yields null, the original bitmap is used unscaled.
        return bitmap ?: contentBitmap
    }


    /**
     * 消息唯一id，没有消息id则使用当前时间
     */
    fun getNotifyId(msgId: String?): Int {
        // Null or empty ids use the current time in milliseconds, truncated to an Int. Otherwise
        // the id is the absolute value of the string hash: "abc" hashes to 96354, giving id 96354.
        // Different message ids can still map to the same notify id.
        return if (TextUtils.isEmpty(msgId)) {
            abs(System.currentTimeMillis().toInt())// 不能小于0
        } else abs(msgId.hashCode())
    }

    /**
     * 更新消息展示时间
     */
    private fun updateShowTime(msgBean: PushMsgBean) {
        // The show time is the moment of this call, after the notification was posted.
        msgBean.msgStatus = MsgStatus.SHOWED // 更新为展示状态
        msgBean.showTime = System.currentTimeMillis()
        // A screen-on trigger marks screen-on display. An unlock marks a forced display.
        if (msgBean.triggerSource == TriggerSource.SCREEN_ON) {
            // 标记已亮屏
            msgBean.hasScreenOn = true
        }
        // SCREEN_ON and UNLOCK are separate checks, and each sets its own flag.
        if (msgBean.triggerSource == TriggerSource.UNLOCK) { // 标记强制展示
            msgBean.forceShow = true
        }
    }

    /**
     * 获取当前的有效渠道
     */
    fun getChannelId(): String {
        // Evaluated on every call, so the channel follows the foreground state at that moment.
        return MNotificationUtils.getChannelId(MNotificationConfig.isAppForeground())
    }

    /**
     * Android 7.0 及以下
     */
    fun isOsLQtoM(): Boolean {
        // VERSION_CODES.N is API 24, so this is true for Android 7.0 and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
    }

    /**
     * clear the push notify
     * @param notificationId
     */
    fun clearNotification(notificationId: Int) {
        // Uses the application context from Utils rather than a caller's context.
        val notificationManager = Utils.getApp().getSystemService(
            Context.NOTIFICATION_SERVICE,
        ) as? NotificationManager
        if (notificationManager == null) {
            Logger.d(TAG, "NotificationManager is not available")
            return
        }
        // Cancelling an id that is not showing has no effect. Exceptions are printed and
        // swallowed, so callers never see them.
        try {
            notificationManager.cancel(notificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
