/*
 * Supplies the notification layout settings and the app-foreground check. Each one first defers to
 * a callback on MPush.notification and falls back to built-in defaults when that is absent.
 */
package com.transsion.mpush.push

import com.blankj.utilcode.util.SizeUtils
import com.transsion.mpush.MPush
import com.transsion.mpush.R
import com.transsion.mpush.bean.PushLayoutParams
import com.transsion.mpush.bean.PushMsgBean

object MNotificationConfig {

    /**
     *  通知副标题、内容、图标样式
     */
    fun layoutConfig(msgBean: PushMsgBean): PushLayoutParams {
        // A registered callback replaces the whole result, so none of the defaults below are
        // computed.
        MPush.notification?.layoutParms?.let { return it.invoke(msgBean) }
        val defSmall = R.layout.push_notification_normal_vertical_small
        val defBig = R.layout.push_notification_normal_vertical_big
        val imgW = SizeUtils.dp2px(40f)
        val imgH = SizeUtils.dp2px(56f)
        val exImgW = SizeUtils.dp2px(71f)
        val exImgH = SizeUtils.dp2px(100f)
        val radius = SizeUtils.dp2px(4f)
        val exRadius = SizeUtils.dp2px(4f)
        // Collapsed and expanded views reuse the same image, title and content IDs, so both
        // layouts must declare them.
        return PushLayoutParams(
            defSmall,
            defBig,
            imgW,
            imgH,
            exImgW,
            exImgH,
            R.id.notification_content_image,
            R.id.notification_title_tv,
            R.id.notification_content_tv,
            radius,
            R.id.notification_content_image,
            R.id.notification_title_tv,
            R.id.notification_content_tv,
            exRadius,
            R.drawable.notification_placeholder
        )
    }

    fun isAppForeground(): Boolean {
        // With no notification or callback set, the app is treated as backgrounded.
        MPush.notification?.isAppForeground?.let { return it.invoke() }
        return false
    }

}
