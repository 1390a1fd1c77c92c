/*
 * Answers device questions from the live system: the SDK level through SystemInfo, user
 * restrictions through UserManager, density from the system resources, and phone versus tablet
 * from DisplayInfo's large-screen check.
 */
package platform

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.UserManager
import appcontext.AppContextHolder
import display.DisplayInfo

object DeviceInfo {
    /**
     * A separate lock-screen wallpaper can be set: SDK 24 or later, and the user is not barred
     * from setting wallpapers.
     */
    @JvmStatic
    fun supportsWallpaperLock(): Boolean {
        val userManager = AppContextHolder.appContext().getSystemService(Context.USER_SERVICE) as UserManager
        return SystemInfo.sdkVersion() >= Build.VERSION_CODES.N && !userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER)
    }

    /** Android's display density factor (1 = 160 dpi). */
    @JvmStatic
    fun getScreenDensity(): Float = Resources.getSystem().displayMetrics.density

    /**
     * Any screen that DisplayInfo does not call large counts as a phone.
     */
    fun isPhone(): Boolean = !DisplayInfo.isLargeScreen()
}
