/*
 * Gives the layouts, view ids, image sizes and corner radii for the collapsed and expanded forms
 * of a notification.
 */
package com.transsion.mpush.bean

import com.transsion.mpush.R

/**
 * The ex-prefixed fields configure the expanded layout. Their view ids default to the collapsed
 * ids, and image size and radius default to 0.
 */
class PushLayoutParams(
    val layoutId: Int,
    val expandLayoutId: Int,
    val imgW: Int,
    val imgH: Int,
    val exImgW: Int = 0,
    val exImgH: Int = 0,
    var imgId: Int = R.id.notification_content_image,
    var titleId: Int = R.id.notification_title_tv,
    var desId: Int = R.id.notification_content_tv,
    val radius: Int = 0,
    var exImgId: Int = R.id.notification_content_image,
    var exTitleId: Int = R.id.notification_title_tv,
    var exDesId: Int = R.id.notification_content_tv,
    val exRadius: Int = 0,
    val defaultImgRes: Int = R.drawable.notification_placeholder
)
