/*
 * Computes the screen diagonal from the pixel counts and the dpi of each axis.
 */
package app.device

import android.content.res.Resources
import kotlin.math.sqrt

/** Physical screen size. */
object ScreenMetrics {
    /** The screen diagonal in inches. */
    fun getDiagonal(): Double {
        val m = Resources.getSystem().displayMetrics
        val w = m.widthPixels / m.xdpi.toDouble()
        val h = m.heightPixels / m.ydpi.toDouble()
        // For example, 1080 px at 400 dpi is 2.7 in and 1920 px is 4.8 in, so the diagonal is
        // about 5.5 in.
        return sqrt(w * w + h * h)
    }
}
