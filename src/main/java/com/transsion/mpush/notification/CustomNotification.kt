/*
 * Builds a notification whose collapsed and expanded looks come from two of the app's own layouts.
 * The Builder inflates both RemoteViews when it is constructed. Each setter then writes text or a
 * bitmap into one view id of one of them and returns the builder for chaining. build hands the
 * filled builder to AbstractNotification.
 */
package com.transsion.mpush.notification

import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews

/**
 * @Description : 自定义布局通知
 */
class CustomNotification(parentBuilder: Builder) :
  AbstractNotification<CustomNotification.Builder>(parentBuilder) {

  class Builder(context: Context, notifyId: Int, layoutId: Int, expandLayoutId: Int) :
    AbstractBuilder(context, notifyId) {

    /**
     * Both views are made from the host package, so layoutId and expandLayoutId must be layout
     * resources of that package; every setter below changes these two instances in place.
     */
    init {
      customContentView = RemoteViews(context.packageName, layoutId) //折叠式布局
      customBigContentViewExpanded = RemoteViews(context.packageName, expandLayoutId) //展开式布局
    }

    /**
     * 折叠式布局标题
     */
    fun setContentTitle(viewId: Int, title: String?): Builder {
      // The title is stored on the builder as well as written into the collapsed view.
      contentTitle = title
      customContentView?.setTextViewText(viewId, title)
      return this
    }

    /**
     * 折叠式布局内容
     */
    fun setText(viewId: Int, text: String?): Builder {
      contentText = text
      customContentView?.setTextViewText(viewId, text)
      return this
    }

    /**
     * 展开式布局文字
     */
    fun setBigCustomViewText(viewId: Int, text: String?): Builder {
      // Only the expanded view changes here; contentTitle and contentText stay as they were.
      customBigContentViewExpanded?.setTextViewText(viewId, text)
      return this
    }

    /**
     * 展开式布局图片
     */
    fun setBigCustomViewIcon(viewId: Int, bitmap: Bitmap?): Builder {
      customBigContentViewExpanded?.setImageViewBitmap(viewId, bitmap)
      return this
    }

    fun build(): CustomNotification {
      return CustomNotification(this)
    }
  }
}
