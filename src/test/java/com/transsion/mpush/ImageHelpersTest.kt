/*
 * Checks two image helpers under Robolectric with native graphics. MNotificationUtils.resizeUrl
 * appends a resize processing parameter to an image URL. BitmapRoundUtils crops bitmaps to a size
 * with rounded corners. The crops are checked for size, for transparent corner pixels against an
 * opaque middle, and for leaving their inputs unrecycled when the last argument is false.
 */
package com.transsion.mpush

import android.graphics.Bitmap
import android.graphics.Color
import com.transsion.mpush.utils.BitmapRoundUtils
import com.transsion.mpush.utils.MNotificationUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageHelpersTest {

    @Test
    fun resizeUrlAndTheBitmapHelpers() {
        // Without a query the parameter is joined with '?', and the defaults add the webp format
        // step and quality 50.
        assertEquals(
            "http://h/a.png?x-oss-process=image/resize,w_100/format,webp/quality,Q_50",
            MNotificationUtils.resizeUrl("http://h/a.png", 100)
        )
        // An existing query is joined with '&'; isWebP false drops the format step and supportH
        // adds h_50 after w_100.
        assertEquals(
            "http://h/a.png?v=1&x-oss-process=image/resize,w_100,h_50/quality,Q_50",
            MNotificationUtils.resizeUrl("http://h/a.png?v=1", 100, isWebP = false, height = 50, supportH = true)
        )
        // A URL that already carries the parameter comes back unchanged, even though its width 10
        // differs from the 100 asked for.
        val processed = "http://h/a.png?x-oss-process=image/resize,w_10"
        assertEquals(processed, MNotificationUtils.resizeUrl(processed, 100))

        val app = RuntimeEnvironment.getApplication()
        // A 400x200 green source center-cropped to 100x100: pixel (0,0) falls in a rounded corner
        // and turns transparent, while (50,50) keeps the green.
        val source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val rounded = BitmapRoundUtils.centerCropRoundedCorners(app, source, 100, 100, false)!!
        assertEquals(listOf(100, 100), listOf(rounded.width, rounded.height))
        assertEquals(listOf(Color.TRANSPARENT, Color.GREEN), listOf(rounded.getPixel(0, 0), rounded.getPixel(50, 50)))
        // An input already at the target size stays the caller's when recycle is false.
        BitmapRoundUtils.centerCropRoundedCorners(app, rounded, 100, 100, false)
        // The immutable copy is passed at its own 400x200 size.
        val immutable = source.copy(Bitmap.Config.ARGB_8888, false)
        BitmapRoundUtils.scaleCropCorners(app, immutable, 400, 200, false)
        assertEquals(listOf(false, false), listOf(rounded.isRecycled, immutable.isRecycled))
        // 120x60 keeps the source's 2:1 ratio; the checks at x=0 and x=119 then tell the left
        // corners from the right ones.
        val cropped = BitmapRoundUtils.scaleCropCorners(app, source, 120, 60, false)!!
        assertEquals(listOf(120, 60), listOf(cropped.width, cropped.height))
        // Only the left corners are rounded.
        assertEquals(
            listOf(Color.TRANSPARENT, Color.GREEN, Color.TRANSPARENT, Color.GREEN),
            listOf(cropped.getPixel(0, 0), cropped.getPixel(119, 0), cropped.getPixel(0, 59), cropped.getPixel(119, 59))
        )
    }
}
