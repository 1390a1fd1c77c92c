package display

import appcontext.AppContextHolder

/** Facts about the device's display. */
object DisplayInfo {
    /** A tablet-sized screen: the smallest width is 600 dp or more. */
    @JvmStatic
    fun isLargeScreen(): Boolean =
        AppContextHolder.appContext().resources.configuration.smallestScreenWidthDp >= 600
}
