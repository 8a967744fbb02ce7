package com.transsion.mpush.push

import com.transsion.mpush.bean.PushMsgBean
import com.transsion.mpush.notification.CustomNotification

/**
 * Must be implemented in full; every member is abstract.
 */
interface MPushInterceptor {

    /**
     * This suspends, so it can only be called from a coroutine. A null result is permitted by the
     * signature.
     */
    suspend fun loadPushData(): List<PushMsgBean>?

    /**
     * 是否拦截该推送消息
     * @param msgBean 推送数据
     */
    fun intercept(msgBean: PushMsgBean): Boolean

    /**
     * 自定义通知
     * @param msgBean
     * @param builder
     * @return [CustomNotification.Builder]配置过的通知对象
     * @see CustomNotification
     */
    fun notifyBuilder(
        msgBean: PushMsgBean,
        builder: CustomNotification.Builder
    ): CustomNotification.Builder

    /**
     * push展示成功后回调
     */
    fun pushShow(msgBean: PushMsgBean)
}
