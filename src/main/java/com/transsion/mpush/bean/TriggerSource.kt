package com.transsion.mpush.bean

/**
 * @Description : 触发源
 */
object TriggerSource {

  /**
   * 内置专题触发
   */
  const val APP_INNER = 0

  /**
   * 亮屏触发
   */
  const val SCREEN_ON = 1

  /**
   * 解锁触发
   */
  const val UNLOCK = 2

  /**
   * 网络触发
   */
  const val NETWORK_CONNECTED = 3
}
