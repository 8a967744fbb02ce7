/*
 * Holds process-wide push settings in one singleton and sends incoming messages on to be
 * displayed. Each setter stores its value in a field and returns the object, so calls can be
 * chained. notify asks the interceptor first and then hands the message to MPushShowHelper.
 * localCheckShow passes the context and trigger source to MPushDataHelper. init has an effect only
 * on API 26 and above.
 */
package com.transsion.mpush

import android.content.Context
import android.os.Build
import com.transsion.mpush.bean.MsgConfig
import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.push.MPushDataHelper
import com.transsion.mpush.push.MPushInterceptor
import com.transsion.mpush.push.MPushNotification
import com.transsion.mpush.push.MPushShowHelper
import com.transsion.mpush.utils.MNotificationUtils

object MPush {

    const val TAG = "MPush"

    internal var interceptor: MPushInterceptor? = null

    internal var notification: MPushNotification? = null

    internal var localConfig: MsgConfig? = null

    internal var appName: String = ""

    /**
     * Starts as the library's own drawable until setNotification or setSmallIcon replaces it.
     */
    internal var smallIcon  = R.drawable.push_small_logo

    internal var autoTop: Boolean = true

    /**
     * Below API 26 nothing runs here, so autoTop keeps its default of true.
     */
    fun init(context: Context, autoTop: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MNotificationUtils.createChannels(context)
            this.autoTop = autoTop
            if (autoTop) {
                MNotificationUtils.bindRefreshService(context)
            }
        }
    }

    /**
     * With no interceptor set, the ?. call yields null, which is not true, so the message is
     * shown.
     */
    fun notify(context: Context, msgBean: PushMsgBean) {
        // An interceptor returning true suppresses the notification
        if (interceptor?.intercept(msgBean) != true) {
            MPushShowHelper.pushShow(context, msgBean)
        }
    }

    fun localCheckShow(context: Context, triggerSource: Int = 0) {
        MPushDataHelper.loadNotificationMsg(context, triggerSource)
    }

    fun setNotification(pushNotification: MPushNotification): MPush {
        this.notification = pushNotification
        // A null smallIcon leaves the current icon as it is, and whichever of this and
        // setSmallIcon runs last wins.
        pushNotification.smallIcon?.let { smallIcon = it }
        return this
    }

    fun setInterceptor(interceptor: MPushInterceptor): MPush {
        this.interceptor = interceptor
        return this
    }

    fun setLocalConfig(localConfig: MsgConfig?): MPush {
        this.localConfig = localConfig
        return this
    }

    fun setAppName(appName: String): MPush {
        this.appName = appName
        return this
    }

    fun setSmallIcon(smallIcon: Int): MPush {
        this.smallIcon = smallIcon
        return this
    }

}
