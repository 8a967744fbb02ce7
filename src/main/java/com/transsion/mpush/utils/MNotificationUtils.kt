/*
 * Sets up the notification channels that push notifications are posted to, and builds resized
 * image URLs. createChannels registers three channels in one call on Android 8.0 and later, taking
 * sound, vibration and heads-up choices from MPush.localConfig. getChannelId and
 * getPermanentChannel hand the matching ids to the code that posts notifications, so the channels
 * must exist before those ids are used. bindRefreshService binds the refresh service, and
 * resizeUrl appends image-processing parameters to a picture URL.
 */
package com.transsion.mpush.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import com.transsion.mpush.MPush
import com.transsion.mpush.R
import com.transsion.mpush.push.NotificationRefreshService

object MNotificationUtils {

    private const val CHANNEL_ID_NOTICE_FOREGROUND = "oneroom_notice_Foreground"

    private const val CHANNEL_ID_NOTICE_BACKGROUND = "_notice_Background"

    private const val CHANNEL_ID_NOTICE_PERMANENT = "oneroom_notice_Permanent"

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannels(context: Context) {
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        val channels = ArrayList<NotificationChannel>()

        // localConfig may be null. In that case the foreground channel gets default importance,
        // and the background channel keeps sound and vibration on.
        val msgConfig = MPush.localConfig

        createChannel(
            channels,
            CHANNEL_ID_NOTICE_FOREGROUND,
            context.getString(R.string.importance_foreground),
            if (msgConfig?.floatingWindow == true) {
                NotificationManager.IMPORTANCE_MAX
            } else {
                NotificationManager.IMPORTANCE_DEFAULT
            },
            enableSound = false,
            enableVibration = false,
            showBadge = true,
            enableLights = true
        )
        // The background channel is always at maximum importance; only its sound and vibration
        // follow the config.
        createChannel(
            channels,
            CHANNEL_ID_NOTICE_BACKGROUND,
            context.getString(R.string.importance_background),
            NotificationManager.IMPORTANCE_MAX,
            msgConfig?.ring ?: true,
            msgConfig?.shock ?: true,
            showBadge = true,
            enableLights = true
        )
        // 永久置顶通知栏
        createChannel(
            channels,
            CHANNEL_ID_NOTICE_PERMANENT,
            context.getString(R.string.permanent),
            NotificationManager.IMPORTANCE_MAX,
            enableSound = false,
            enableVibration = false,
            showBadge = false,
            enableLights = false
        )
        // Nothing is registered if the system service cannot be cast. Android keeps the user's
        // settings for channel ids that already exist, so later config changes may not change
        // their importance or sound.
        manager?.createNotificationChannels(channels)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(
        channels: ArrayList<NotificationChannel>,
        channelId: String,
        channelName: String,
        importance: Int,
        enableSound: Boolean,
        enableVibration: Boolean,
        showBadge: Boolean,
        enableLights: Boolean
    ) {
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.setShowBadge(showBadge)
        // Without setSound(null, null), the channel would play the default notification sound.
        if (!enableSound) {
            channel.setSound(null, null)
        }
        channel.enableVibration(enableVibration)
        if (enableVibration) {
            // Delay 0 ms, vibrate 300 ms, pause 100 ms, vibrate 300 ms.
            channel.vibrationPattern = longArrayOf(0, 300, 100, 300)
        }
        channel.enableLights(enableLights)
        // Lock-screen visibility is set to public only for channels with lights on, so the
        // permanent channel keeps the system default.
        if (enableLights) {
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        channels.add(channel)
    }

    /**
     * true maps to the silent channel, whose importance depends on floatingWindow; false maps to
     * the background channel, which uses the configured sound and vibration.
     */
    fun getChannelId(isForeGround: Boolean): String {
        return if (isForeGround) {
            CHANNEL_ID_NOTICE_FOREGROUND
        } else {
            CHANNEL_ID_NOTICE_BACKGROUND
        }
    }

    fun getPermanentChannel(): String {
        return CHANNEL_ID_NOTICE_PERMANENT
    }

    /**
     * Android 8.0 及以上绑定通知栏刷新服务
     */
    internal fun bindRefreshService(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceIntent = Intent(context, NotificationRefreshService::class.java)
            val connect = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

                }

                override fun onServiceDisconnected(name: ComponentName?) {

                }
            }
            // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
            // ignore both connection events and the binder.
            context.bindService(serviceIntent, connect, Context.BIND_AUTO_CREATE)
        }
    }


    /**
     * Width is always added; height is added only when supportH is true; blur uses blurS for both
     * r and s. Example: a.jpg with width 200 and the defaults gives
     * a.jpg?x-oss-process=image/resize,w_200/format,webp/quality,Q_50.
     */
    fun resizeUrl(
        url: String,
        width: Int,
        isWebP: Boolean = true,
        isQuality: Boolean = true,
        height: Int = 0,
        supportH: Boolean = false,
        isBlur: Boolean = false,
        blurS: Int = 25
    ): String {
        // URLs that are already processed or marked as server images are returned unchanged.
        if (isServerImage(url)) {
            return url
        }
        val sBuilder = StringBuilder(url)
        // If the URL already has a query string, the parameter is joined with & instead of a
        // second ?.
        if (url.contains("?")) {
            sBuilder.append("&x-oss-process=image")
        } else {
            sBuilder.append("?x-oss-process=image")
        }
        sBuilder.append("/resize,w_").append(width)
        if (supportH) {
            sBuilder.append(",h_").append(height)
        }
        if (isWebP) {
            sBuilder.append("/format,webp")
        }
        if (isQuality) {
            sBuilder.append("/quality,Q_50")
        }
        if (isBlur) {
            sBuilder.append("/blur,r_").append(blurS)
                .append(",s_").append(blurS)
        }
        return sBuilder.toString()
    }


    private fun isServerImage(url: String): Boolean {
        return url.contains("?x-oss-process=image") ||
                url.contains("x-server-image=1")
    }
}
