package app.device

import android.content.res.Resources

/** The device's display density and form factor. */
object DeviceInfo {
    /** Android's display density factor (1 = 160 dpi). */
    @JvmStatic
    fun getScreenDensity(): Float = Resources.getSystem().displayMetrics.density

    /** A phone: smallest screen width under 600 dp. */
    fun isPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600
}
