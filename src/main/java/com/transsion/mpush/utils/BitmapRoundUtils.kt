/*
 * Turns downloaded bitmaps into sized, rounded images for notifications, using Glide's bitmap pool
 * and transformation helpers. scaleRoundedCorners and the short centerCropRoundedCorners overload
 * both lead into the full overload. That overload center-crops the input, rounds all four corners,
 * and falls back to a bundled placeholder when the input is null or recycled. scaleCropCorners
 * instead scales without cropping and rounds only the left-hand corners. Intermediate bitmaps are
 * freed through recycle, and the caller's input is freed only when the caller asks for it.
 */
package com.transsion.mpush.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.tn.lib.logger.Logger
import com.transsion.mpush.R

object BitmapRoundUtils {

    /**
     * Uses radius 0 unless one is given, so corners stay square by default. A null or recycled
     * input gets the placeholder decoded here, outside any try block.
     */
    fun scaleRoundedCorners(
        context: Context,
        inBitmap: Bitmap?,
        width: Int,
        height: Int,
        recycle: Boolean,
        radius: Int = 0
    ): Bitmap? {
        if (inBitmap == null || inBitmap.isRecycled) {
            return BitmapFactory.decodeResource(
                context.resources,
                R.drawable.notification_placeholder
            )
        } else {
            return centerCropRoundedCorners(
                context,
                inBitmap,
                width,
                height,
                recycle,
                R.drawable.notification_placeholder,
                radius
            )
        }
    }

    /**
     * Rounds with the full overload's default radius of 8 pixels and uses the notification
     * placeholder as the fallback icon.
     */
    fun centerCropRoundedCorners(
        context: Context,
        inBitmap: Bitmap?,
        width: Int,
        height: Int,
        recycle: Boolean
    ): Bitmap? {
        return centerCropRoundedCorners(
            context,
            inBitmap,
            width,
            height,
            recycle,
            R.drawable.notification_placeholder
        )
    }

    /**
     * The radius is in pixels and defaults to 8. If any step throws, the input is only scaled to
     * width by height, with no crop and no rounding.
     */
    fun centerCropRoundedCorners(
        context: Context,
        inBitmap: Bitmap?,
        width: Int,
        height: Int,
        recycle: Boolean,
        defaultIcon: Int,
        radius: Int = 8
    ): Bitmap? {
        try {
            if (inBitmap == null || inBitmap.isRecycled) {
                return BitmapFactory.decodeResource(
                    context.resources,
                    defaultIcon
                )
            }
            val pool = Glide.get(context).bitmapPool
            var centerCrop = TransformationUtils.centerCrop(
                pool,
                inBitmap, width, height
            )
            val radiusBitmap = TransformationUtils.roundedCorners(
                pool,
                centerCrop, radius
            )
            // The center-cropped bitmap is only an intermediate and is freed once the rounded copy
            // exists. The caller's input, which centerCrop returns when it is already at the
            // target size, is freed only when recycle is true.
            if (centerCrop !== inBitmap) {
                recycle(centerCrop)
            }
            if (recycle) {
                recycle(inBitmap)
            }
            return radiusBitmap
        } catch (e: Throwable) {
            val bitmap =
                ImageUtils.scale(inBitmap, width, height, recycle)
            return bitmap
        }
    }

    /**
     * Returns quietly for null or already recycled bitmaps, so callers can pass intermediates
     * without checking them first.
     */
    fun recycle(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        if (bitmap.isRecycled) {
            return
        }
        bitmap.recycle()
    }

    fun scaleCropCorners(
        context: Context,
        inBitmap: Bitmap?,
        width: Int,
        height: Int,
        recycle: Boolean
    ): Bitmap? {
        try {
            if (inBitmap == null) {
                return null
            }
            // Converts 8 dp to pixels, for example 16 px at density 2.
            val radius = SizeUtils.dp2px(8F)
            val bitmap =
                ImageUtils.scale(inBitmap, width, height, recycle)
            // The four values map to top-left, top-right, bottom-right and bottom-left, so only
            // the two left corners are rounded.
            val cropBitmap = cropCorners(
                context, bitmap, radius.toFloat(),
                0F, 0F, radius.toFloat()
            )
            // scale returns the input itself when it is already at the target size.
            if (recycle || bitmap !== inBitmap) {
                recycle(bitmap)
            }
            return cropBitmap
        } catch (e: Throwable) {
            Logger.d("BitmapRoundUtils", "scaleRoundedCorners:", e)
            return null
        }
    }

    /**
     * The four radii are passed in Glide's top-left, top-right, bottom-right, bottom-left order,
     * all in pixels.
     */
    fun cropCorners(
        context: Context,
        toTransform: Bitmap,
        toLeft: Float,
        toRight: Float,
        bottomRight: Float,
        bottomLeft: Float
    ): Bitmap? {
        val pool = Glide.get(context).bitmapPool
        return TransformationUtils.roundedCorners(
            pool, toTransform,
            toLeft, toRight, bottomRight, bottomLeft
        )
    }

    /**
     * Rounds all four corners with one pixel radius, with no cropping or scaling.
     */
    fun roundedCornersGlide(context: Context, toTransform: Bitmap, radius: Int): Bitmap? {
        val pool = Glide.get(context).bitmapPool
        return TransformationUtils.roundedCorners(pool, toTransform, radius)
    }
}
