/*
 * Builds a notification in the system's standard style: Builder adds nothing to AbstractBuilder,
 * and build wraps it in a StandardNotification.
 */
package com.transsion.mpush.notification

import android.content.Context

/**
 * @Description : 系统标准样式通知
 */
class StandardNotification(parentBuilder: Builder) :
  AbstractNotification<StandardNotification.Builder>(parentBuilder) {

  class Builder(context: Context, notifyId: Int) : AbstractBuilder(context, notifyId) {

    fun build(): StandardNotification {
      return StandardNotification(this)
    }
  }
}
