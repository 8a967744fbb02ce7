package com.transsion.mpush.bean

/**
 * Local settings for the notification channels. The defaults are what createChannels assumes
 * when no config is set.
 */
class MsgConfig(
    var floatingWindow: Boolean = false, //前台渠道是否悬浮
    var ring: Boolean = true, //后台渠道是否响铃
    var shock: Boolean = true //后台渠道是否震动
)
