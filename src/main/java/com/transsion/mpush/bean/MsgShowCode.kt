/*
 * String status codes that report the outcome of trying to show a push message.
 */
package com.transsion.mpush.bean

object MsgShowCode {
    const val STATUS_OK = "200"
    // 图片下载失败
    const val STATUS_IMG_ERROR = "201"
    // 消息内容为空
    const val STATUS_MSG_EMPTY = "301"
    // 通知开关为关
    const val STATUS_NOTIFY_CLOSE = "401"
    // app内部错误
    const val STATUS_APP_ERROR = "402"
    // 展示过了
    const val STATUS_SHOWED = ""

}
