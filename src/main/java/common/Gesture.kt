package common

import android.content.res.Resources
import android.view.ViewConfiguration

/** Gesture thresholds of the platform. */
object Gesture {
    /** Movement in pixels before a press turns into a drag (Android's scaled touch slop). */
    @Suppress("DEPRECATION")
    fun touchSlop(): Float = ViewConfiguration.getTouchSlop() * Resources.getSystem().displayMetrics.density
}
