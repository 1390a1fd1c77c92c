package platform

import android.app.WallpaperManager
import appcontext.AppContextHolder

object DeviceInfo {
    /** A separate lock-screen wallpaper can be set: SDK 24 or later, with wallpaper setting allowed. */
    @JvmStatic
    fun supportsWallpaperLock(): Boolean =
        SystemInfo.sdkVersion() >= 24 && WallpaperManager.getInstance(AppContextHolder.appContext()).isSetWallpaperAllowed
}
